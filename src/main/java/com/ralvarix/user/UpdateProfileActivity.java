/*
 * Shows the signed-in user's profile as a form, loads the current values and the choice lists from
 * the server, and posts the edited profile with an optional photo as a multipart request. onCreate
 * calls getUserProfile. A successful load builds userData and calls setUpUI, which fills the form
 * and starts a chain where each lookup's success starts the next: states, then marital statuses,
 * then occupations, then ticket types. Picking a state fetches that state's cities. Spinner, radio
 * and checkbox listeners write the chosen ids and answers into String fields.
 * validateUpdateRecords reads the text boxes, checks the required values in a fixed order, and
 * only then starts the upload. The photo path runs through selectImage, onActivityResult and
 * createProfilePhotoTempFile, which share the profileFile field that executeMultipartPost reads.
 */
package com.ralvarix.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralvarix.AppController;
import com.ralvarix.BaseActivity;
import com.ralvarix.R;
import com.ralvarix.component.CircleImageView;
import com.ralvarix.utils.AllMessage;
import com.ralvarix.utils.NotificationUtils;
import com.ralvarix.utils.SharedPreferencesUtil;
import com.ralvarix.utils.Utils;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most form state lives in String fields that listeners fill, not in the widgets.
 * validateUpdateRecords reads only the text boxes at submit time. Each field starts null and stays
 * null until a listener, the profile load or validation sets it.
 */
public class UpdateProfileActivity extends BaseActivity {
    /**
     * Request codes given to startActivityForResult, so onActivityResult can tell a camera capture
     * from a gallery pick.
     */
    private static final int CAMERA_REQUEST = 100, SELECT_FILE = 200;
    private Spinner spinnerCity, spinnerState, spinnerMarital, spinnerCountry, spinnerOccupation;
    /**
     * Tag attached to every Volley request this screen queues, so all of them share one tag in the
     * app's request queue.
     */
    public static String GET_UPDATE_PROFILE = "update_profile";
    /**
     * Each list backs one spinner and has a placeholder of id 0 at index 0. Validation treats id 0
     * as nothing chosen, so the placeholder can never be submitted for state, city, country or
     * marital status.
     */
    private ArrayList<SpinnerRecord> selectState, selectCity, selectMarital, selectOccupation;
    private CircleImageView changeProfilePic;
    private SpinnerAdapter adapterState, adapterCity, adapterMarital, adapterOccupation;
    private ArrayList<SpinnerRecord> SelectCountry;
    private SpinnerAdapter adapterCountry;

    private RadioGroup radioGroup, internetAccessRadioGroup, ticketRadioGroup, emailCheckRadioGroup;
    private RadioButton radioMale, radioFemale, internetRadioYes, internetRadioNo, ticketRadioYes, ticketRadioNo,
            emailCheckRadioYes, emailCheckRadioNo;
    /**
     * Form values that are sent field by field in executeMultipartPost. Ids are kept as decimal
     * strings such as "12". state holds the state id. city ends up as the text of the other-city
     * box, because validateUpdateRecords overwrites it.
     */
    private String gender, state, city, country, maritalStatus, occupationId, maritalStatusId, cityId, countryId,
            internetAccess, tickets, emailView, firstName, pin, mobileNumber, address, dateOfBirth;
    private EditText firstNameEdit, mobileNumberEdit, addressEdit, dateOfBirthEdit, cityOtherEdit, pinEdit;

    private CheckBox electronicsCheckBox, flightTicketCheckBox, garmentsCheckBox, hotelBookingCheckBox,
            mobilePhoneCheckBox, movieTicketCheckBox, trainCheckBox;

    /**
     * One field per ticket checkbox. "0" means unticked; any other value is the id last recorded
     * for that box. combinedTicketsArray keeps a box only when its value equals its fixed id; for
     * example, the movie box counts only when it holds "1".
     */
    private String electronicsCheck = "0", flightCheck = "0", garmentsCheck = "0", hotelBookingCheck = "0",
            mobilePhoneCheck = "0", movieTicketCheck = "0", trainCheck = "0";
    private LinearLayout checkBoxLayout;
    /**
     * Temp photo file, null until createProfilePhotoTempFile runs. The upload decodes the picture
     * from this path, so a photo goes out only after one was taken or picked.
     */
    private File profileFile = null;
    /**
     * Uri of profileFile, given to the camera app as the place to write the full picture.
     */
    private Uri imageUri = null;
    private Bitmap profileBitmap;
    private Activity activity;

    /**
     * Progress dialog for the upload. onPreExecute creates it and onPostExecute dismisses it if it
     * is still showing.
     */
    ProgressDialog imageDialog;
    private File file = null;
    /**
     * Fixed name, so each new photo overwrites the previous temp file. It is also the file name of
     * the uploaded picture part.
     */
    private static final String TEMP_PHOTO_FILE_NAME = "temp_file.jpg";


    /**
     * Filled by getOnlineTickets with trimmed ticket names as keys and ticket ids as values. The
     * checkbox listeners look up their own label text here.
     */
    Map<String, String> ticketMap = new HashMap<>();
    /**
     * Null until getUserProfile parses a successful reply. setUpUI, setRadioGroups and the lookup
     * responses read it without null checks; they only run after it is set.
     */
    UserData userData = null;

    /**
     * Holds the last picked date, so the picker reopens on it. It starts at the current date and
     * is never set from a loaded date of birth.
     */
    private Calendar myCalendar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_profile);

        // Kept so anonymous listeners can pass the activity as a Context.
        activity = this;

        changeProfilePic = (CircleImageView) findViewById(R.id.profileImage);
        spinnerState = (Spinner) findViewById(R.id.spinnerState);
        spinnerCity = (Spinner) findViewById(R.id.spinnerCity);
        spinnerMarital = (Spinner) findViewById(R.id.spinnermarital);
        spinnerCountry = (Spinner) findViewById(R.id.spinnerCountry);
        spinnerOccupation = (Spinner) findViewById(R.id.spinnerOccupation);

        dateOfBirthEdit = (EditText) findViewById(R.id.dateOfBirthEdit);
        firstNameEdit = (EditText) findViewById(R.id.firstNameEdit);
        mobileNumberEdit = (EditText) findViewById(R.id.mobileNumberEdit);
        pinEdit = (EditText) findViewById(R.id.pinEdit);
        addressEdit = (EditText) findViewById(R.id.addressEdit);
        cityOtherEdit = (EditText) findViewById(R.id.cityOtherEdit);

        radioGroup = (RadioGroup) findViewById(R.id.radiogrop);
        internetAccessRadioGroup = (RadioGroup) findViewById(R.id.internetAccessRadioGroup);
        ticketRadioGroup = (RadioGroup) findViewById(R.id.ticketRadioGroup);
        emailCheckRadioGroup = (RadioGroup) findViewById(R.id.emailCheckRadioGroup);

        radioMale = (RadioButton) findViewById(R.id.radio_male);
        radioFemale = (RadioButton) findViewById(R.id.radio_female);
        internetRadioYes = (RadioButton) findViewById(R.id.internet_radio_yes);
        internetRadioNo = (RadioButton) findViewById(R.id.internet_radio_no);
        ticketRadioYes = (RadioButton) findViewById(R.id.ticket_radio_yes);
        ticketRadioNo = (RadioButton) findViewById(R.id.ticket_radio_no);
        emailCheckRadioYes = (RadioButton) findViewById(R.id.email_check_radio_yes);
        emailCheckRadioNo = (RadioButton) findViewById(R.id.email_check_radio_no);

        electronicsCheckBox = (CheckBox) findViewById(R.id.electronicsCheckBox);
        movieTicketCheckBox = (CheckBox) findViewById(R.id.movieTicketCheckBox);
        flightTicketCheckBox = (CheckBox) findViewById(R.id.flightTicketCheckBox);
        hotelBookingCheckBox = (CheckBox) findViewById(R.id.hotelBookingCheckBox);
        garmentsCheckBox = (CheckBox) findViewById(R.id.garmentsCheckBox);
        mobilePhoneCheckBox = (CheckBox) findViewById(R.id.mobilePhoneCheckBox);
        trainCheckBox = (CheckBox) findViewById(R.id.trainCheckBox);

        checkBoxLayout = (LinearLayout) findViewById(R.id.checkBoxLayout);

        changeProfilePic.setBorderColor(Color.WHITE);
        changeProfilePic.setBorderWidth(3);

        // This is the only place the profile, and with it every lookup list, is fetched. When
        // offline, setUpUI never runs, so the spinners get no adapters or listeners, and nothing
        // in this class retries the fetch.
        if (Utils.isNetworkAvailable(activity)) {
            getUserProfile();
        } else {
            NotificationUtils.showNetworkStatusToast(activity);
        }
        // The date picker is wired whatever the network state.
        setDateDialog();

    }


    /**
     * Attaches the selection listeners for city, marital status, country and occupation, plus the
     * tap on the photo. The ids these listeners record are what validateUpdateRecords checks.
     * Until a spinner reports a selection its id field stays null, and validation rejects it where
     * it is required.
     */
    private void setSpinnerSelections() {
        spinnerCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long rowId) {
                int id = ((SpinnerRecord) adapterView.getAdapter().getItem(position)).getId();
                String cityName = ((SpinnerRecord) adapterView.getAdapter().getItem(position)).getName();
                cityId = String.valueOf(id);

                // Only a city named exactly "Other" reveals the free-text box.
                // validateUpdateRecords then requires that box to be filled, because it checks
                // cityOtherEdit.isShown(). Any other city hides the box again.
                if (cityName.equals("Other")) {
                    cityOtherEdit.setVisibility(View.VISIBLE);
                    city = cityName;
                } else {
                    cityOtherEdit.setVisibility(View.GONE);
                    city = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        spinnerMarital.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long rowId) {
                int id = ((SpinnerRecord) adapterView.getAdapter().getItem(position)).getId();
                // Only maritalStatusId is validated and sent; maritalStatus keeps the display name
                // of the same entry.
                maritalStatusId = String.valueOf(id);
                maritalStatus = ((SpinnerRecord) adapterView.getAdapter().getItem(position)).getName().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        spinnerCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long rowId) {
                int id = ((SpinnerRecord) adapterView.getAdapter().getItem(position)).getId();
                // The country list is built locally in setUpUI, so the only non-placeholder id
                // this can record is "1".
                countryId = String.valueOf(id);
                country = ((SpinnerRecord) adapterView.getAdapter().getItem(position)).getName().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        spinnerOccupation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long rowId) {
                int id = ((SpinnerRecord) adapterView.getAdapter().getItem(position)).getId();
                // Occupation is not validated. Whatever id is held here is sent, including the
                // placeholder's "0".
                occupationId = String.valueOf(id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        changeProfilePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectImage();
            }
        });
    }


    /**
     * Fills the form first from saved preferences, then from userData, which must already be set.
     * It then starts the lookup chain and attaches the listeners. The preferences are read before
     * getUserProfile saves the new load, so they come from the previous save. Non-empty userData
     * values override them.
     */
    private void setUpUI() {

        SelectCountry = new ArrayList<>();
        // The country list is built in code: index 0 is the placeholder with id 0, and index 1 has
        // id 1. A saved country id of "1" therefore selects index 1.
        for (int k = 0; k < 2; k++) {
            SpinnerRecord spRecord = new SpinnerRecord();
            spRecord.setId(k);
            if (k == 0) {
                spRecord.setName("Select Country");
            }
            if (k == 1) {
                spRecord.setName("India");
            }
            SelectCountry.add(spRecord);
        }
        adapterCountry = new SpinnerAdapter(getApplicationContext(), SelectCountry);
        adapterCountry.setDropDownViewResource(R.layout.spinner_layout);
        spinnerCountry.setAdapter(adapterCountry);


        // A city list holding only the placeholder, used until getCity replaces the adapter for
        // the chosen state.
        selectCity = new ArrayList<>();
        selectCity.add(0, new SpinnerRecord(0, "Select City"));
        adapterCity = new SpinnerAdapter(getApplicationContext(), selectCity);
        adapterCity.setDropDownViewResource(R.layout.spinner_layout);
        spinnerCity.setAdapter(adapterCity);

        gender = SharedPreferencesUtil.getPreferences(getApplicationContext(), "UserGender", "");
        dateOfBirthEdit.setText(SharedPreferencesUtil.getPreferences(getApplicationContext(), "UserDateOfBirth", ""));
        addressEdit.setText(SharedPreferencesUtil.getPreferences(getApplicationContext(), "UserAddress", ""));
        pinEdit.setText(SharedPreferencesUtil.getPreferences(getApplicationContext(), "UserPinCode", ""));

        // The prompts take the values that saveUserDataSharedPreference stored: the profile's ids
        // for state, country and city, and its marital status value. The string resources are used
        // only when nothing has been saved.
        spinnerCountry.setPrompt(SharedPreferencesUtil.getPreferences(getApplicationContext(), "UserCountry", getResources().getString(R.string.default_country_value)));
        spinnerState.setPrompt(SharedPreferencesUtil.getPreferences(getApplicationContext(), "UserState", getResources().getString(R.string.default_state_value)));
        spinnerCity.setPrompt(SharedPreferencesUtil.getPreferences(getApplicationContext(), "UserCity", getResources().getString(R.string.default_city_value)));
        spinnerMarital.setPrompt(SharedPreferencesUtil.getPreferences(getApplicationContext(), "UserMaritalStatus", getResources().getString(R.string.default_marital_value)));


        if (userData != null) {
            if (!userData.getName().equals("")) {
                firstNameEdit.setText(userData.getName());
            }
            if (!userData.getMobileNumber().equals("")) {
                mobileNumberEdit.setText(userData.getMobileNumber());
            }

            // Picasso loads the picture URL into the circular view in the background.
            if (!userData.getPicture().equals("")) {
                Picasso.with(getApplicationContext())
                        .load(userData.getPicture())
                        .into(changeProfilePic);
            }
            if (!userData.getPinCode().equals("")) {
                pinEdit.setText(userData.getPinCode());
            }
            if (!userData.getAddress().equals("")) {
                addressEdit.setText(userData.getAddress());
            }
            // A date of 0000-00-00 counts as no date. Only a hint is set, and the text box is not
            // overwritten from userData.
            if (userData.getDateOfBirth().equals("0000-00-00")) {
                dateOfBirthEdit.setHint("Enter Date Of Birth");
            } else {
                if (!userData.getDateOfBirth().equals("")) {
                    dateOfBirthEdit.setText(userData.getDateOfBirth());
                }
            }
            // Ticks the saved ticket boxes before setRadioGroups attaches their listeners. That is
            // why setOnlineTickets records each id in its field directly.
            if (!userData.getTicketType().equals("")) {
                splitTicketsArray(userData.getTicketType());
            }

            // The country arrives as an id string. setSelectionForSpinner parses it, so a
            // non-numeric value throws NumberFormatException.
            if (!userData.getCountry().equals("")) {
                setSelectionForSpinner(spinnerCountry, userData.getCountry(), SelectCountry);
            }
            setRadioGroups();
        }
        // getState shows the loading dialog, and its success moves on to the marital status,
        // occupation and ticket lookups. The state listener from setCitySelection fetches cities
        // once the state spinner reports a selection.
        getState();
        setCitySelection();
        setSpinnerSelections();

        // Logs the name and contact saved by the previous load, not the values just received.
        Utils.printValue("User Name=", SharedPreferencesUtil.getPreferences(getApplicationContext(), "UserName", "") + "User Contact=" +
                SharedPreferencesUtil.getPreferences(getApplicationContext(), "UserContactNo", ""));

    }

    /**
     * Applies the loaded gender and the three yes/no answers to their radio pairs, then attaches
     * listeners that update the matching String field on each tap. "none" clears both buttons, and
     * "yes"/"no" (any case) checks one. Any other value checks neither button and stays in the
     * field unchanged, so it is sent back as loaded unless the user taps.
     */
    private void setRadioGroups() {
        gender = userData.getGender();
        if (gender.equalsIgnoreCase("none")) {
            radioMale.setChecked(false);
            radioFemale.setChecked(false);
        }
        if (gender.equalsIgnoreCase("Male")) {
            radioMale.setChecked(true);
        } else if (gender.equalsIgnoreCase("Female")) {
            radioFemale.setChecked(true);
        }

        // The listener rewrites gender with the fixed spellings "Male" and "Female", which are
        // what the upload sends.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.radio_male) {
                    radioMale.setChecked(true);
                    radioFemale.setChecked(false);
                    gender = "Male";
                }
                if (checkedId == R.id.radio_female) {
                    radioMale.setChecked(false);
                    radioFemale.setChecked(true);
                    gender = "Female";
                }
            }
        });

        internetAccess = userData.getInternetAccess();
        if (internetAccess.equals("none")) {
            internetRadioYes.setChecked(false);
            internetRadioNo.setChecked(false);
        }

        if (internetAccess.equalsIgnoreCase("yes")) {
            internetRadioYes.setChecked(true);
        } else if (internetAccess.equalsIgnoreCase("no")) {
            internetRadioNo.setChecked(true);
        }
        internetAccessRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.internet_radio_yes) {
                    internetRadioYes.setChecked(true);
                    internetRadioNo.setChecked(false);
                    internetAccess = "yes";
                }

                if (checkedId == R.id.internet_radio_no) {
                    internetRadioYes.setChecked(false);
                    internetRadioNo.setChecked(true);
                    internetAccess = "no";
                }

            }
        });
        // The ticket answer also controls the checkbox panel. The panel is shown, and its
        // listeners attached, only for "yes".
        tickets = userData.getBuyTickets();
        if (tickets.equals("none")) {
            ticketRadioYes.setChecked(false);
            ticketRadioNo.setChecked(false);
            checkBoxLayout.setVisibility(View.GONE);
        }

        if (tickets.equalsIgnoreCase("yes")) {
            ticketRadioYes.setChecked(true);
            setCheckBoxes();
            checkBoxLayout.setVisibility(View.VISIBLE);
        } else if (tickets.equalsIgnoreCase("no")) {
            ticketRadioNo.setChecked(true);
            checkBoxLayout.setVisibility(View.GONE);
        }
        ticketRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                if (checkedId == R.id.ticket_radio_yes) {
                    ticketRadioYes.setChecked(true);
                    ticketRadioNo.setChecked(false);
                    checkBoxLayout.setVisibility(View.VISIBLE);
                    // the boxes record ticks also when "yes" was not the loaded answer
                    setCheckBoxes();
                    tickets = "yes";
                }

                // Hiding the panel does not clear the box fields. executeMultipartPost sends an
                // empty TicketType whenever tickets is not "yes", so leftover ticks are ignored.
                if (checkedId == R.id.ticket_radio_no) {
                    ticketRadioYes.setChecked(false);
                    ticketRadioNo.setChecked(true);
                    checkBoxLayout.setVisibility(View.GONE);
                    tickets = "no";
                }
            }
        });

        // The email answer follows the same none/yes/no rule as internet access.
        emailView = userData.getCheckEmailByPhone();
        if (emailView.equals("none")) {
            emailCheckRadioYes.setChecked(false);
            emailCheckRadioNo.setChecked(false);
        }

        if (emailView.equalsIgnoreCase("yes")) {
            emailCheckRadioYes.setChecked(true);
        } else if (emailView.equalsIgnoreCase("no")) {
            emailCheckRadioNo.setChecked(true);
        }
        emailCheckRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.email_check_radio_yes) {
                    emailCheckRadioYes.setChecked(true);
                    emailCheckRadioNo.setChecked(false);
                    emailView = "yes";
                }

                if (checkedId == R.id.email_check_radio_no) {
                    emailCheckRadioYes.setChecked(false);
                    emailCheckRadioNo.setChecked(true);
                    emailView = "no";
                }
            }
        });
    }

    /**
     * Selects the entry whose id equals text parsed as an int. Every match calls setSelection, so
     * with duplicate ids the last one wins; no match leaves the current selection. Example:
     * records [0 placeholder, 12, 15] with text "15" select index 2. A null list is skipped. text
     * is parsed only inside the loop, so an empty list never parses it, while a non-numeric text
     * throws.
     */
    private void setSelectionForSpinner(Spinner spinner, String text, ArrayList<SpinnerRecord> SelectSpinner) {
        if (SelectSpinner != null) {
            for (int i = 0; i < SelectSpinner.size(); i++) {

                if (SelectSpinner.get(i).getId() == Integer.parseInt(text)) {
                    spinner.setSelection(i);
                }
            }
        }
    }

    /**
     * Reads the text boxes into their fields, then checks the required values in a fixed order.
     * The first check that fails shows a toast and stops there; only when all pass does it start
     * imageUploadOnServer. Occupation, internet access, the ticket answer and the email answer are
     * not checked.
     */
    private void validateUpdateRecords() {
        firstName = firstNameEdit.getText().toString().trim();
        pin = pinEdit.getText().toString().trim();
        dateOfBirth = dateOfBirthEdit.getText().toString().trim();
        mobileNumber = mobileNumberEdit.getText().toString().trim();
        address = addressEdit.getText().toString().trim();


        // city always takes the other-city box's text here, replacing what the city listener set.
        // It is sent as CityName, empty when the box is hidden and blank.
        city = cityOtherEdit.getText().toString().trim();


        if (TextUtils.isEmpty(firstName)) {
            NotificationUtils.showNotificationToast(getApplicationContext(), "Please Enter First & Last Name");
        } else {
            if (TextUtils.isEmpty(mobileNumber)) {
                NotificationUtils.showNotificationToast(getApplicationContext(), "Please Enter 10 Digit Mobile");
            } else {
                if (TextUtils.isEmpty(address)) {
                    NotificationUtils.showNotificationToast(getApplicationContext(), "Please Enter Complete Address");
                } else {
                    // An id of "0" is a placeholder entry, so it counts as not chosen. So does a
                    // null id from a spinner that never reported a selection.
                    if (TextUtils.isEmpty(cityId) || cityId.equals("0")) {
                        NotificationUtils.showNotificationToast(getApplicationContext(), "Please Select City");
                    } else {
                        // The other-city text is required only while its box is visible, that is,
                        // after a city named "Other" was picked.
                        if (TextUtils.isEmpty(city) && cityOtherEdit.isShown()) {
                            NotificationUtils.showNotificationToast(getApplicationContext(), "Please Enter Other City Name");
                        } else {
                            // state is set by the listener from setCitySelection; the placeholder
                            // gives "0".
                            if (TextUtils.isEmpty(state) || state.equals("0")) {
                                NotificationUtils.showNotificationToast(getApplicationContext(), "Please Select State");
                            } else {
                                if (TextUtils.isEmpty(pin)) {
                                    NotificationUtils.showNotificationToast(getApplicationContext(), "Please Enter Pin Code");
                                } else {
                                    if (TextUtils.isEmpty(countryId) || countryId.equals("0")) {
                                        NotificationUtils.showNotificationToast(getApplicationContext(), "Please Select Country");
                                    } else {
                                        if (TextUtils.isEmpty(dateOfBirth)) {
                                            NotificationUtils.showNotificationToast(getApplicationContext(), "Please Enter Date Of Birth");
                                        } else {
                                            if (TextUtils.isEmpty(maritalStatusId) || maritalStatusId.equals("0")) {
                                                NotificationUtils.showNotificationToast(getApplicationContext(), "Please Select Marital Status");
                                            } else {
                                                // TextUtils.isEmpty already covers both null and "".
                                                // gender comes from the loaded profile or from the
                                                // radio listener.
                                                if (TextUtils.isEmpty(gender) || gender.equals("")) {
                                                    NotificationUtils.showNotificationToast(getApplicationContext(), "Please Select Gender");
                                                } else {
                                                    imageUploadOnServer();
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                }
            }

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Styles the action bar on every resume, including the up arrow that onOptionsItemSelected
        // handles as back.
        getSupportActionBar().setTitle("Edit Profile");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#F25709")));
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.navigation_back));
    }

    /**
     * Makes a tap on the date box open a picker. A picked date goes through myCalendar and
     * updateLabel into the box.
     */
    private void setDateDialog() {
        myCalendar = Calendar.getInstance();

        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // DatePicker's monthOfYear and Calendar.MONTH are both zero-based, so the month
                // passes through unchanged.
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel();
            }

        };

        dateOfBirthEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The picker opens on myCalendar's date: today at first, then the last pick.
                new DatePickerDialog(UpdateProfileActivity.this, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();

            }
        });
    }

    /**
     * Writes the calendar date as yyyy-MM-dd, the same form the profile's date is compared
     * against. For example, picking 5 March 1990 (monthOfYear 2) gives "1990-03-05".
     */
    private void updateLabel() {
        String myFormat = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat);

        dateOfBirthEdit.setText(sdf.format(myCalendar.getTime()));
    }


    /**
     * Fetches the state list, puts a placeholder with id 0 in front, installs a new adapter and
     * selects the profile's state id. The loading dialog shown here is dismissed in either
     * callback. On success the chain continues with getMaritalStatus, so any failure here also
     * stops the later lookups.
     */
    private void getState() {
        NotificationUtils.showProgressDialog(activity, "", "Loading");
        CustomRequest jsonObjReq = new CustomRequest(Request.Method.GET,
                "http://www.rewards-portal.example/API/request.php?action=getStateList", null, new Response.Listener() {

            @Override
            public void onResponse(Object objectResponse) {
                JSONObject jsonObject = (JSONObject) objectResponse;
                NotificationUtils.dismissProgressDialog();

                try {
                    Utils.printValue("JSON State", jsonObject.toString());

                    // A new list on each reply, so repeated calls never stack entries.
                    selectState = new ArrayList<>();
                    int statusCode = Integer.parseInt(jsonObject.getString("StatusCode"));

                    // Only StatusCode 11 leads to the data branch. Any other code picks the dialog
                    // title and text from AllMessage's arrays at that index.
                    if (statusCode == 11) {
                        JSONArray dataArray = jsonObject.getJSONArray("data");

                        for (int k = 0; k < dataArray.length(); k++) {

                            JSONObject stateObject = dataArray.getJSONObject(k);
                            SpinnerRecord recordValue = new SpinnerRecord();

                            // Ids arrive as strings and are parsed, so a non-numeric id throws
                            // NumberFormatException, which the JSONException catch does not
                            // handle.
                            int id = Integer.parseInt(stateObject.getString("STATE_ID"));
                            String value = stateObject.getString("STATE_NAME");

                            recordValue.setId(id);
                            recordValue.setName(value);
                            selectState.add(recordValue);
                        }

                        // The placeholder is added after the loop at index 0, which shifts every
                        // server entry down by one.
                        selectState.add(0, new SpinnerRecord(0, "Select State"));
                        adapterState = new SpinnerAdapter(getApplicationContext(), selectState);
                        adapterState.setDropDownViewResource(R.layout.spinner_layout);
                        spinnerState.setAdapter(adapterState);

                        // Selecting the saved state lets the state listener fetch that state's
                        // cities.
                        if (!userData.getState().equals("")) {
                            setSelectionForSpinner(spinnerState, userData.getState(), selectState);
                        }
                        getMaritalStatus();

                    } else {
                        NotificationUtils.showNotificationDialog(getSupportFragmentManager(), AllMessage.MESSAGE_TYPE[statusCode], AllMessage.MESSAGE_TEXT[statusCode]);
                    }

                } catch (JSONException jsonException) {
                    NotificationUtils.dismissProgressDialog();
                    jsonException.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                NotificationUtils.dismissProgressDialog();
                NotificationUtils.showNotificationDialog(getSupportFragmentManager(), "Alert", "Your net connection is slow, please try again");
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                // No form parameters for this GET.
                return null;
            }
        };

        // A 30-second initial timeout, with Volley's default retry count and backoff multiplier.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppController.getInstance().addToRequestQueue(jsonObjReq, GET_UPDATE_PROFILE);
    }


    /**
     * Fetches the cities of stateId by POST and replaces the city spinner's adapter. It runs on
     * every non-placeholder state pick, and each time it reapplies the profile's saved city id. In
     * a different state's list that id finds no match, so this call selects no city.
     */
    private void getCity(final String stateId) {
        // This shows its own loading dialog, separate from the one getState opens.
        NotificationUtils.showProgressDialog(activity, "", "Loading");
        CustomRequest jsonObjReq = new CustomRequest(Request.Method.POST,
                "http://www.rewards-portal.example/API/request.php?action=getCityListByStateId", null, new Response.Listener() {

            @Override
            public void onResponse(Object objectResponse) {
                JSONObject jsonObject = (JSONObject) objectResponse;
                NotificationUtils.dismissProgressDialog();
                try {
                    Utils.printValue("JSON City", jsonObject.toString());

                    selectCity = new ArrayList<>();

                    int statusCode = Integer.parseInt(jsonObject.getString("StatusCode"));

                    if (statusCode == 11) {
                        JSONArray dataArray = jsonObject.getJSONArray("data");

                        for (int k = 0; k < dataArray.length(); k++) {

                            JSONObject cityObject = dataArray.getJSONObject(k);
                            SpinnerRecord recordValue = new SpinnerRecord();

                            int id = Integer.parseInt(cityObject.getString("CITY_ID"));
                            String value = cityObject.getString("CITY_NAME");

                            recordValue.setId(id);
                            recordValue.setName(value);

                            selectCity.add(recordValue);
                        }
                        // Placeholder in front, as for states, so validation can reject an
                        // unpicked city.
                        selectCity.add(0, new SpinnerRecord(0, "Select City"));

                        adapterCity = new SpinnerAdapter(getApplicationContext(), selectCity);
                        adapterCity.setDropDownViewResource(R.layout.spinner_layout);
                        spinnerCity.setAdapter(adapterCity);

                        if (!userData.getCity().equals("")) {
                            setSelectionForSpinner(spinnerCity, userData.getCity(), selectCity);
                        }
                    } else {
                        NotificationUtils.showNotificationDialog(getSupportFragmentManager(), AllMessage.MESSAGE_TYPE[statusCode], AllMessage.MESSAGE_TEXT[statusCode]);
                    }

                } catch (JSONException jsonException) {
                    NotificationUtils.dismissProgressDialog();
                    jsonException.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                NotificationUtils.dismissProgressDialog();
                NotificationUtils.showNotificationDialog(getSupportFragmentManager(), "Alert", "Your net connection is slow, please try again");
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The state id goes into the POST form as StateId.
                params.put("StateId", stateId);

                return params;
            }
        };

        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppController.getInstance().addToRequestQueue(jsonObjReq, GET_UPDATE_PROFILE);
    }


    /**
     * Second link of the chain, started only by getState's success. It shows no dialog of its own
     * but dismisses the shared one when its reply arrives. Its success starts getOccupations.
     */
    private void getMaritalStatus() {
        CustomRequest jsonObjReq = new CustomRequest(Request.Method.GET,
                "http://www.rewards-portal.example/API/request.php?action=getMaritalStatus", null, new Response.Listener() {

            @Override
            public void onResponse(Object objectResponse) {
                JSONObject jsonObject = (JSONObject) objectResponse;
                NotificationUtils.dismissProgressDialog();
                try {
                    Utils.printValue("JSON", jsonObject.toString());

                    selectMarital = new ArrayList<>();

                    int statusCode = Integer.parseInt(jsonObject.getString("StatusCode"));

                    if (statusCode == 11) {
                        JSONArray dataArray = jsonObject.getJSONArray("data");

                        for (int k = 0; k < dataArray.length(); k++) {

                            JSONObject maritalObject = dataArray.getJSONObject(k);
                            SpinnerRecord recordValue = new SpinnerRecord();
                            String value;
                            int id = Integer.parseInt(maritalObject.getString("MARITAL_ID"));
                            value = maritalObject.getString("MARITAL_NAME");

                            recordValue.setId(id);
                            recordValue.setName(value);
                            selectMarital.add(recordValue);
                        }
                        selectMarital.add(0, new SpinnerRecord(0, "Select Marital Status"));

                        adapterMarital = new SpinnerAdapter(getApplicationContext(), selectMarital);
                        adapterMarital.setDropDownViewResource(R.layout.spinner_layout);
                        spinnerMarital.setAdapter(adapterMarital);

                        // Marital status arrives as an id string and is matched by id, like the
                        // other spinners.
                        if (!userData.getMaritalStatus().equals("")) {
                            setSelectionForSpinner(spinnerMarital, userData.getMaritalStatus(), selectMarital);
                        }

                        getOccupations();
                    } else {
                        NotificationUtils.showNotificationDialog(getSupportFragmentManager(), AllMessage.MESSAGE_TYPE[statusCode], AllMessage.MESSAGE_TEXT[statusCode]);
                    }

                } catch (JSONException jsonException) {
                    NotificationUtils.dismissProgressDialog();
                    jsonException.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                NotificationUtils.dismissProgressDialog();
                NotificationUtils.showNotificationDialog(getSupportFragmentManager(), "Alert", "Your net connection is slow, please try again");
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                return null;
            }
        };

        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppController.getInstance().addToRequestQueue(jsonObjReq, GET_UPDATE_PROFILE);
    }

    /**
     * Third link of the chain. It fills the occupation spinner, preselects the saved occupation
     * id, then starts getOnlineTickets.
     */
    private void getOccupations() {
        CustomRequest jsonObjReq = new CustomRequest(Request.Method.GET,
                "http://www.rewards-portal.example/API/request.php?action=getOccupationList", null, new Response.Listener() {

            @Override
            public void onResponse(Object objectResponse) {
                JSONObject jsonObject = (JSONObject) objectResponse;
                NotificationUtils.dismissProgressDialog();
                try {
                    Utils.printValue("JSON", jsonObject.toString());

                    selectOccupation = new ArrayList<>();

                    int statusCode = Integer.parseInt(jsonObject.getString("StatusCode"));

                    if (statusCode == 11) {
                        JSONArray dataArray = jsonObject.getJSONArray("data");

                        for (int k = 0; k < dataArray.length(); k++) {

                            JSONObject occupationObject = dataArray.getJSONObject(k);
                            SpinnerRecord recordValue = new SpinnerRecord();
                            String value;
                            int id = Integer.parseInt(occupationObject.getString("OCCUPATION_ID"));
                            value = occupationObject.getString("OCCUPATION_NAME");

                            recordValue.setId(id);
                            recordValue.setName(value);
                            selectOccupation.add(recordValue);
                        }
                        selectOccupation.add(0, new SpinnerRecord(0, "Select Occupation"));

                        adapterOccupation = new SpinnerAdapter(getApplicationContext(), selectOccupation);
                        adapterOccupation.setDropDownViewResource(R.layout.spinner_layout);
                        spinnerOccupation.setAdapter(adapterOccupation);

                        if (!userData.getOccupation().equals("")) {
                            setSelectionForSpinner(spinnerOccupation, userData.getOccupation(), selectOccupation);
                        }
                        getOnlineTickets();

                    } else {
                        NotificationUtils.showNotificationDialog(getSupportFragmentManager(), AllMessage.MESSAGE_TYPE[statusCode], AllMessage.MESSAGE_TEXT[statusCode]);
                    }

                } catch (JSONException jsonException) {
                    NotificationUtils.dismissProgressDialog();
                    jsonException.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                NotificationUtils.dismissProgressDialog();
                NotificationUtils.showNotificationDialog(getSupportFragmentManager(), "Alert", "Your net connection is slow, please try again");
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                return null;
            }
        };

        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppController.getInstance().addToRequestQueue(jsonObjReq, GET_UPDATE_PROFILE);
    }

    /*Loads the available ticket types into ticketMap (name -> id)*/
    private void getOnlineTickets() {
        // Last link of the chain. Names are trimmed before they become keys. The map is never
        // cleared, so a repeated fetch only overwrites entries with the same name.
        CustomRequest jsonObjReq = new CustomRequest(Request.Method.GET,
                "http://www.rewards-portal.example/API/request.php?action=getOnlineTicketList", null, new Response.Listener() {

            @Override
            public void onResponse(Object objectResponse) {
                JSONObject jsonObject = (JSONObject) objectResponse;
                NotificationUtils.dismissProgressDialog();
                try {
                    Utils.printValue("JSON", jsonObject.toString());

                    selectMarital = new ArrayList<>();

                    int statusCode = Integer.parseInt(jsonObject.getString("StatusCode"));

                    if (statusCode == 11) {
                        JSONArray dataArray = jsonObject.getJSONArray("data");

                        for (int k = 0; k < dataArray.length(); k++) {

                            JSONObject ticketObject = dataArray.getJSONObject(k);

                            // If two entries share a name after trimming, the id of the last one
                            // received is kept.
                            ticketMap.put(ticketObject.getString("TICKET_NAME").trim(), ticketObject.getString("TICKET_ID")); //getting Available tickets list

                        }
                    } else {
                        NotificationUtils.showNotificationDialog(getSupportFragmentManager(), AllMessage.MESSAGE_TYPE[statusCode], AllMessage.MESSAGE_TEXT[statusCode]);
                    }

                } catch (JSONException jsonException) {
                    NotificationUtils.dismissProgressDialog();
                    jsonException.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                NotificationUtils.dismissProgressDialog();
                NotificationUtils.showNotificationDialog(getSupportFragmentManager(), "Alert", "Your net connection is slow, please try again");
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                return null;
            }
        };

        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppController.getInstance().addToRequestQueue(jsonObjReq, GET_UPDATE_PROFILE);
    }

    /**
     * Ticks the box for one fixed ticket id, from 1 (movie) to 7 (electronics), and records that
     * id in the box's field, because the checkbox listeners may not be attached yet. Ids outside
     * 1..7 are ignored.
     */
    private void setOnlineTickets(int id) {
        switch (id) {
            case 1:
                movieTicketCheckBox.setChecked(true);
                movieTicketCheck = "1";
                break;
            case 2:
                trainCheckBox.setChecked(true);
                trainCheck = "2";
                break;
            case 3:
                flightTicketCheckBox.setChecked(true);
                flightCheck = "3";
                break;
            case 4:
                hotelBookingCheckBox.setChecked(true);
                hotelBookingCheck = "4";
                break;
            case 5:
                mobilePhoneCheckBox.setChecked(true);
                mobilePhoneCheck = "5";
                break;
            case 6:
                garmentsCheckBox.setChecked(true);
                garmentsCheck = "6";
                break;
            case 7:
                electronicsCheckBox.setChecked(true);
                electronicsCheck = "7";
                break;
        }

    }

    /**
     * Splits a comma list, dropping spaces around each comma, and ticks each id. Example: "1, 3,7"
     * gives "1", "3" and "7", ticking movie, flight and electronics. Each piece goes through
     * Integer.parseInt, so an empty or non-numeric piece such as the middle of "1,,3" throws
     * NumberFormatException.
     */
    private void splitTicketsArray(String tickets) {

        if (!tickets.equals("")) {
            List<String> userTicketList = Arrays.asList(tickets.split("\\s*,\\s*"));

            for (int i = 0; i < userTicketList.size(); i++) {

                setOnlineTickets(Integer.parseInt(userTicketList.get(i)));
            }
        }
    }


    /**
     * Builds the TicketType value from the box fields in fixed id order 1 to 7, whatever order
     * they were ticked in. Example: movie and hotel ticked give the list ["1","4"] and the result
     * "1,4". Nothing ticked gives "".
     */
    private String combinedTicketsArray() {
        String combineTickets = "";
        List<String> ticketCombinedList = new ArrayList<>();

        if (movieTicketCheck.equals("1")) {
            ticketCombinedList.add(movieTicketCheck);
        }
        if (trainCheck.equals("2")) {
            ticketCombinedList.add(trainCheck);
        }
        if (flightCheck.equals("3")) {
            ticketCombinedList.add(flightCheck);
        }
        if (hotelBookingCheck.equals("4")) {
            ticketCombinedList.add(hotelBookingCheck);
        }
        if (mobilePhoneCheck.equals("5")) {
            ticketCombinedList.add(mobilePhoneCheck);
        }
        if (garmentsCheck.equals("6")) {
            ticketCombinedList.add(garmentsCheck);
        }
        if (electronicsCheck.equals("7")) {
            ticketCombinedList.add(electronicsCheck);
        }
        if (ticketCombinedList != null) {
            combineTickets = combinedString(ticketCombinedList);
        }
        return combineTickets;
    }

    /**
     * Joins the list with commas and no trailing comma. i counts the elements written with a
     * comma, so the element at position size-1 is written bare. Example: ["1","4"] has size 2. "1"
     * goes in as "1," and i becomes 1; "4" fails i < 1, giving "1,4". An empty list returns "" and
     * a single element returns itself.
     */
    public String combinedString(List<String> listUpdate) {
        int size = listUpdate.size();
        String s, ss = "";
        Iterator<String> itr = listUpdate.iterator();
        int i = 0;
        while (itr.hasNext()) {
            if (i < (size - 1)) {
                s = itr.next();
                ss = ss.concat(s + ",");
                i++;
            } else {
                s = itr.next();
                ss = ss.concat(s);
            }

        }
        Utils.printValue("Combined String=", ss);
        return ss;
    }

    /**
     * Attaches listeners that store the server id for a box's label when ticked, and "0" when
     * unticked. It runs again each time "yes" is picked; setOnCheckedChangeListener replaces the
     * previous listener, so listeners do not stack.
     */
    private void setCheckBoxes() {

        /*for Mobile Phone CheckBox*/
        mobilePhoneCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // The id is looked up by label text, so it depends on getOnlineTickets having
                    // filled the map. A label that is not a key gives null.
                    mobilePhoneCheck = ticketMap.get(mobilePhoneCheckBox.getText().toString());
                } else {
                    mobilePhoneCheck = "0";
                }
            }
        });

        /*for Electronic CheckBox*/
        electronicsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {

                    electronicsCheck = ticketMap.get(electronicsCheckBox.getText().toString());

                } else {
                    electronicsCheck = "0";
                }
            }
        });

        /*for Flight Ticket*/
        flightTicketCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {

                    flightCheck = ticketMap.get(flightTicketCheckBox.getText().toString());

                } else {
                    flightCheck = "0";
                }
            }
        });

        /*for Garments*/
        garmentsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {

                    garmentsCheck = ticketMap.get(garmentsCheckBox.getText().toString());

                } else {
                    garmentsCheck = "0";
                }
            }
        });



        /*for Hotel*/
        hotelBookingCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {

                    hotelBookingCheck = ticketMap.get(hotelBookingCheckBox.getText().toString());

                } else {
                    hotelBookingCheck = "0";
                }
            }
        });
        /*for Movie*/
        movieTicketCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {

                    movieTicketCheck = ticketMap.get(movieTicketCheckBox.getText().toString());

                } else {
                    movieTicketCheck = "0";
                }
            }
        });
        /*for Train*/
        trainCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {

                    trainCheck = ticketMap.get(trainCheckBox.getText().toString());

                } else {
                    trainCheck = "0";
                }
            }
        });
    }

    /**
     * Records the chosen state id and fetches its cities. The placeholder (id 0) sets state to
     * "0", which validation rejects, and skips the fetch, so the previous city list stays in
     * place.
     */
    private void setCitySelection() {

        spinnerState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long rowId) {
                int id = ((SpinnerRecord) adapterView.getAdapter().getItem(position)).getId();
                state = String.valueOf(id);
                Utils.printValue("Selection Values=", id + "");
                if (id != 0) {
                    getCity(String.valueOf(id));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Posts UserId and UserEmail from preferences. On success it copies the data object into a new
     * UserData, fills the form through setUpUI and saves the loaded values to preferences. A
     * failed request shows a slow-connection alert. A JSON error only dismisses the dialog and
     * leaves the form unfilled.
     */
    private void getUserProfile() {

        NotificationUtils.showProgressDialog(activity, "", "Loading..");
        CustomRequest jsonObjReq = new CustomRequest(Request.Method.POST, "https://www.rewards-portal.example/API/user.api.php?action=UserProfileDetails", null, new Response.Listener() {

            @Override
            public void onResponse(Object objectResponse) {
                JSONObject jsonObject = (JSONObject) objectResponse;
                NotificationUtils.dismissProgressDialog();

                try {
                    Utils.printValue("JSON Update Profile", jsonObject.toString());

                    int statusCode = Integer.parseInt(jsonObject.getString("StatusCode"));

                    if (statusCode == 11) {
                        JSONObject dataObject = jsonObject.getJSONObject("data");

                        if (dataObject != null) {
                            userData = new UserData();
                            // Each getString throws JSONException if its key is missing. That
                            // lands in the catch, leaving userData partly filled and setUpUI not
                            // run.
                            userData.setName(dataObject.getString("UserFullName"));
                            userData.setEmailId(dataObject.getString("UserEmail"));
                            userData.setMobileNumber(dataObject.getString("UserPhoneNo"));
                            userData.setAddress(dataObject.getString("UserAddress"));
                            userData.setCity(dataObject.getString("UserCity"));
                            userData.setPinCode(dataObject.getString("UserPincode"));
                            userData.setState(dataObject.getString("UserStateId"));
                            // This is set after UserCity, so userData's city holds UserCityId, the
                            // id that getCity matches against the city list.
                            userData.setCity(dataObject.getString("UserCityId"));
                            userData.setCountry(dataObject.getString("UserCountryId"));
                            userData.setDateOfBirth(dataObject.getString("UserDOB"));
                            userData.setGender(dataObject.getString("UserGender"));
                            userData.setMaritalStatus(dataObject.getString("UserMaritalStatus"));
                            userData.setOccupation(dataObject.getString("UserOccupation"));
                            userData.setInternetAccess(dataObject.getString("UserInternetAccess"));
                            userData.setBuyTickets(dataObject.getString("UserBuyTickets"));
                            userData.setCheckEmailByPhone(dataObject.getString("UserCheckEmailByPhone"));
                            userData.setPicture(dataObject.getString("UserPhotoURL"));
                            userData.setTicketType(dataObject.getString("UserTicketType"));

                            // Runs before the save below. setUpUI therefore reads the preferences
                            // from the previous load, and setRadioGroups sets gender before the
                            // save stores it.
                            setUpUI();

                            // The loaded values; the date as setUpUI showed it ("" for an unset 0000-00-00).
                            saveUserDataSharedPreference(userData.getName(), userData.getMobileNumber(), userData.getState(), userData.getCountry(), userData.getCity(),
                                    dateOfBirthEdit.getText().toString(), userData.getMaritalStatus(), userData.getPinCode(), gender, userData.getAddress());

                        }
                    } else {
                        NotificationUtils.showNotificationDialog(getSupportFragmentManager(), AllMessage.MESSAGE_TYPE[statusCode], AllMessage.MESSAGE_TEXT[statusCode]);
                    }


                } catch (JSONException jsonException) {
                    NotificationUtils.dismissProgressDialog();
                    jsonException.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                NotificationUtils.dismissProgressDialog();
                NotificationUtils.showNotificationDialog(getSupportFragmentManager(), "Alert", "Your net connection is slow, please try again");
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The same UserId and UserEmail preferences identify the user in
                // executeMultipartPost.
                params.put("UserId", SharedPreferencesUtil.getPreferences(getApplicationContext(), "UserId", ""));
                params.put("UserEmail", SharedPreferencesUtil.getPreferences(getApplicationContext(), "UserEmail", ""));
                return params;
            }
        };

        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppController.getInstance().addToRequestQueue(jsonObjReq, GET_UPDATE_PROFILE);

    }

    /**
     * Runs executeMultipartPost on an AsyncTask worker thread behind a progress dialog the user
     * cannot cancel. The result toasts go through runOnUiThread because doInBackground is not on
     * the main thread. Any exception, including the one thrown for a non-success StatusCode, ends
     * in the failure toast.
     */
    public void imageUploadOnServer() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                imageDialog = new ProgressDialog(UpdateProfileActivity.this);
                imageDialog.setCancelable(false);
                imageDialog.setMessage("Updating..");
                imageDialog.show();
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    executeMultipartPost();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            NotificationUtils.showNotificationToast(getApplicationContext(), "Your Profile has been Updated.");
                        }
                    });
                } catch (Exception e) {
                    Utils.printValue("Uploading Image Failed", "");
                    runOnUiThread(new Runnable() {
                        public void run() {
                            NotificationUtils.showNotificationToast(getApplicationContext(), "Your Profile could not be Updated.");
                        }
                    });
                    imageDialog.dismiss();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (imageDialog.isShowing()) {
                    imageDialog.dismiss();
                }
                Utils.printValue("Upload Image", "");
            }
        }.execute();
    }

    /**
     * Builds the profile update and sends it as a multipart POST with Apache HttpClient, blocking
     * until the reply is read, so it has to run off the main thread. It succeeds only when the
     * reply parses as JSON with StatusCode 11. Otherwise it throws; every exception is logged and
     * rethrown to the caller.
     */
    public void executeMultipartPost() throws Exception {
        try {
            String filePath = null;
            if (profileFile != null) {
                filePath = profileFile.getPath().toString();
            }
            String url = "https://www.rewards-portal.example/API/user.api.php?action=UserProfileUpdate";
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes at a quarter of each side, for example 4000x3000 to 1000x750, which cuts the
            // pixel count to a sixteenth before the JPEG is built.
            options.inSampleSize = 4;
            // The photo is read from profileFile on disk, not from the rotated profileBitmap shown
            // on screen.
            Bitmap bm = BitmapFactory.decodeFile(filePath, options);

            ByteArrayBody body = null;
            if (bm != null) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // Quality 100 is the highest JPEG setting, so the size saving comes from the
                // sampling above.
                bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                byte[] data = bos.toByteArray();
                body = new ByteArrayBody(data, TEMP_PHOTO_FILE_NAME);
            }

            HttpClient httpClient = new DefaultHttpClient();
            HttpPost postRequest = new HttpPost(url.replace(" ", "%20"));
            MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

            // If the decode yields no bitmap, the ProfilePicture part is still sent, as an empty
            // string.
            if (body == null) {
                reqEntity.addPart("ProfilePicture", new StringBody(""));
            } else {
                reqEntity.addPart("ProfilePicture", body);
            }

            reqEntity.addPart("UserId", new StringBody(SharedPreferencesUtil.getPreferences(getApplicationContext(), "UserId", "")));
            reqEntity.addPart("UserEmail", new StringBody(SharedPreferencesUtil.getPreferences(getApplicationContext(), "UserEmail", "")));
            // These values come from validateUpdateRecords and the listeners. Fields it does not
            // check, such as occupationId, internetAccess and emailView, are sent as they stand.
            reqEntity.addPart("UserName", new StringBody(firstName));
            reqEntity.addPart("PhoneNo", new StringBody(mobileNumber));
            reqEntity.addPart("CountryId", new StringBody(countryId));
            reqEntity.addPart("StateId", new StringBody(state));
            reqEntity.addPart("CityId", new StringBody(cityId));
            reqEntity.addPart("CityName", new StringBody(city));
            reqEntity.addPart("Pincode", new StringBody(pin));
            reqEntity.addPart("Address", new StringBody(address));
            reqEntity.addPart("Dob", new StringBody(dateOfBirth));
            reqEntity.addPart("Occupation", new StringBody(occupationId));
            reqEntity.addPart("MaritalStatus", new StringBody(maritalStatusId));
            reqEntity.addPart("Gender", new StringBody(gender));
            reqEntity.addPart("InternetAccess", new StringBody(internetAccess));
            reqEntity.addPart("BuyOnlineTicket", new StringBody(tickets));
            reqEntity.addPart("CheckEmailInPhone", new StringBody(emailView));
            // Ticket types are sent only with a "yes" answer; otherwise the value is empty.
            reqEntity.addPart("TicketType", new StringBody(tickets.equalsIgnoreCase("yes") ? combinedTicketsArray() : (""))); //send Type to Server

            postRequest.setEntity(reqEntity);
            HttpResponse response = httpClient.execute(postRequest);
            BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
            String sResponse;
            StringBuilder s = new StringBuilder();

            // Lines are joined without their line breaks before JSON parsing.
            while ((sResponse = reader.readLine()) != null) {
                s = s.append(sResponse);
            }
            Utils.printValue("ImageFileResponse: ", "" + s);
            // A non-success status becomes an exception whose message is the reply body.
            if (new JSONObject(s.toString()).getInt("StatusCode") != 11) {
                throw new Exception("" + s);
            }
        } catch (Exception e) {
            Utils.logError(e.getClass().getName(), e.getMessage());
            throw e;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is built through mToolbarManager, a field inherited from BaseActivity.
        mToolbarManager.createMenu(R.menu.update_profile_menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        mToolbarManager.onPrepareMenu();
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The update item checks the network first, then runs validation, which alone can start
        // the upload. Every item returns true.
        if (item.getItemId() == R.id.update_id) {
            if (!Utils.isNetworkAvailable(activity)) {
                NotificationUtils.showNetworkStatusToast(activity);
            } else {
                validateUpdateRecords();
            }
        } else if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
        }
        return true;
    }


    /**
     * Stores ten profile values under the keys setUpUI reads on the next load. Gender, date of
     * birth, address and pin fill fields; country, state, city and marital status become spinner
     * prompts. Name and contact are read back there only for logging.
     */
    private void saveUserDataSharedPreference(String userName, String userContactNo, String userState, String userCountry, String userCity, String userDateOfBirth, String maritalStatus, String pinCode, String gender, String userAddress) {
        SharedPreferencesUtil.savePreferences(activity, "UserName", userName);
        SharedPreferencesUtil.savePreferences(activity, "UserContactNo", userContactNo);
        SharedPreferencesUtil.savePreferences(activity, "UserState", userState);
        SharedPreferencesUtil.savePreferences(activity, "UserCountry", userCountry);
        SharedPreferencesUtil.savePreferences(activity, "UserCity", userCity);
        SharedPreferencesUtil.savePreferences(activity, "UserDateOfBirth", userDateOfBirth);
        SharedPreferencesUtil.savePreferences(activity, "UserMaritalStatus", maritalStatus);
        SharedPreferencesUtil.savePreferences(activity, "UserPinCode", pinCode);
        SharedPreferencesUtil.savePreferences(activity, "UserGender", gender);
        SharedPreferencesUtil.savePreferences(activity, "UserAddress", userAddress);

    }

    /**
     * Copies in 1 KB chunks until read returns -1. Neither stream is closed here, so the caller
     * closes both.
     */
    public static void copyStream(InputStream input, OutputStream output)
            throws IOException {

        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    /**
     * True when external storage is shared over USB. In that case selectImage refuses the camera
     * path with a toast.
     */
    private boolean isDeviceShared() {
        return Environment.MEDIA_SHARED.equals(Environment.getExternalStorageState());
    }

    /**
     * Offers camera, gallery or cancel, matched by label text. The camera path first creates the
     * temp file, which also sets profileFile, and passes its Uri so the camera app writes the full
     * picture there. The gallery path picks an image through a chooser; onActivityResult copies it
     * into the same file.
     */
    private void selectImage() {
        final CharSequence[] items = {"Take Photo", "Gallery", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("Take Photo")) {
                    if (!isDeviceSupportCamera()) {
                        NotificationUtils.showNotificationToast(getApplicationContext(), "Device doesn't support camera");
                    } else if (isDeviceShared()) {
                        NotificationUtils.showNotificationToast(getApplicationContext(), "Please turn off usb storage");
                    } else {
                        // createProfilePhotoTempFile must run before the camera starts, because
                        // onActivityResult reads the picture back from profileFile.
                        imageUri = Uri.fromFile(createProfilePhotoTempFile());
                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                        cameraIntent.putExtra("return-data", true);
                        startActivityForResult(cameraIntent, CAMERA_REQUEST);

                    }
                } else if (items[item].equals("Gallery")) {
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    startActivityForResult(Intent.createChooser(intent, "Select File"), SELECT_FILE);
                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * On RESULT_OK, makes sure the picture is in profileFile, then decodes it and shows it rotated
     * by its EXIF orientation. A camera result is already in the file; a gallery pick is copied
     * into a fresh temp file first. Every other result code shows the same not-taken toast.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_OK) {
            // For display the picture is decoded at an eighth of each side, for example 4000x3000
            // to 500x375.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // down sizing image
            options.inSampleSize = 8;
            if (requestCode == CAMERA_REQUEST) {
                // The camera wrote straight to profileFile, so nothing is copied. The
                // profileBitmap logged here still holds the previous decode.
                Utils.logVerbose("Picture Path", "" + profileBitmap);
            } else if (requestCode == SELECT_FILE) {
                try {
                    // data.getData() is the picked image's content Uri, and its bytes replace the
                    // temp file.
                    InputStream inputStream = getContentResolver().openInputStream(data.getData());
                    FileOutputStream fileOutputStream = new FileOutputStream(createProfilePhotoTempFile());
                    copyStream(inputStream, fileOutputStream);
                    fileOutputStream.close();
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    NotificationUtils.showNotificationToast(this, "Not able to load picture");
                }
            }
            try {
                // Both sources are read back from profileFile. A failure here, such as a missing
                // file, only shows a toast and leaves the previous picture on screen.
                profileBitmap = BitmapFactory.decodeStream(new FileInputStream(profileFile), null,
                        options);
                changeProfilePic.setImageBitmap(setRotateImage(profileBitmap, profileFile.getPath()));
            } catch (Exception e) {
                e.printStackTrace();
                NotificationUtils.showNotificationToast(this, "Picture Not Loaded");
            }
        } else if (resultCode == RESULT_CANCELED) {
            NotificationUtils.showNotificationToast(activity, " Picture was not taken ");
        } else {
            NotificationUtils.showNotificationToast(activity, " Picture was not taken ");
        }
    }

    private boolean isDeviceSupportCamera() {
        // Asks the package manager whether the device reports a camera.
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    /**
     * Uses the external storage root when it is mounted, or else the app's private files
     * directory, with the fixed temp name. It stores the result in profileFile, a side effect that
     * the display and the upload rely on. The local state shadows the field of the same name.
     */
    private File createProfilePhotoTempFile() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            profileFile = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME);
        } else {
            profileFile = new File(getFilesDir(), TEMP_PHOTO_FILE_NAME);
        }
        return profileFile;
    }

    /**
     * Returns the bitmap turned by the EXIF orientation of the file at path: 90, 180 or 270
     * degrees. Every other tag value, including the mirrored ones, returns the bitmap unchanged.
     * Example: ORIENTATION_ROTATE_90 on a 400x300 bitmap gives a 300x400 one. If reading the EXIF
     * data or rotating throws, the input bitmap is returned as is.
     */
    private Bitmap setRotateImage(Bitmap bitmap, String path) {
        try {
            int rotate = 0;
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }
            if (rotate != 0) {
                int w = bitmap.getWidth();
                int h = bitmap.getHeight();
                // Setting rotate image
                Matrix mtx = new Matrix();
                mtx.preRotate(rotate);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, false);
                // The rotated result is copied into a mutable ARGB_8888 bitmap before it is
                // returned.
                bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            }
            return bitmap;
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return bitmap;
    }
}
