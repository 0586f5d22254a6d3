package com.ralvarix.Home;

/**
 * The "data" part of a response read into MckResponse. No fields of it are read.
 */
public class Data {
}
