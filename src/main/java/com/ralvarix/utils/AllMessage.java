package com.ralvarix.utils;

/**
 * Two parallel lookup tables indexed by the server's StatusCode. Each holds 48 entries. Index 0 is
 * an unused empty placeholder, so codes 1–47 map directly to their position.
 */
public class AllMessage {
    /**
     * Dialog type per code, either "error" or "success". The inline comment beside each entry
     * gives its code number and the matching text.
     */
    public static final String[] MESSAGE_TYPE={"","error"/*1-Email ID Already Exist*/,"success"/*2-You have Registered Successfully*/,
            "error"/*3-Registration Unsuccessful Please Try Again*/,"error"/*4-Invalid Email ID or Password*/,"success"/*5-Successfully Logged In*/,
            "error"/*6-Enter a Valid 10 Digit Mobile No.*/,"error"/*7-Error in Form Submission*/,"success"/*8-Email ID is Available*/,
            "error"/*9-You have Already Purchased a Tambola Ticket*/,"error"/*10-Sorry, You have Insufficient Balance to Buy a Ticket*/,
            "success"/*11-Success*/,"error"/*12-Error*/,"error"/*13-Tambola Game Number is Invalid*/,
            "error"/*14-You have Not Purchased a Ticket*/,"error"/*15-You have been Eliminated due to a False Claim*/,
            "error"/*16-Another Player has Already Claimed*/,"error"/*17-Sorry, Your Claim was False. You are Eliminated from this Game*/,
            "error"/*18-Claim Type does not Exist*/,"error"/*19-Data Mismatch*/,"error"/*20-No More Records*/,
            "error"/*21-Post Data is Empty*/,"success"/*22-You have Already Participated*/,
            "error"/*23-Quiz has not yet Started*/,"error"/*24-Purchased ID Does Not Exist for this Game.*/,
            "error"/*25-Your Ticket is Cancelled*/,"success"/*26-All Combinations have been Claimed*/,
            "success"/*27-Claim Pending for this Combination*/,"error"/*28-Your Old Password is Incorrect*/,
            "error"/*29-New Password and Confirmed Password do not Match*/,"error"/*30-You have Already Submitted an Answer*/,
            "error"/*31-Invalid Data*/,"success"/*32-Ticket is not Cancelled*/,"error"/*33-User ID Does not Exist.*/,
            "error"/*34-Enter a Valid Email Address*/,"error"/*35-Email Address does not Exist*/,
            "success"/*36-Mail Has Been Sent To Your Inbox*/,"error"/*37-Image should be less than 5 MB*/,
            "error"/*38-Upload a Valid Image*/,"error"/*39-Password must be Minimum of 6 Characters*/,
            "success"/*40-Login Points Credited.*/,"error"/*41-Login points already credited.*/,
            "error"/*42-User not participated in this game.*/,"error"/*43-This tambola game is not finished yet.*/,
            "error"/*44-No one is claimed in the tambola game.*/,"error"/*45-Tambola game not found.*/,
            "error"/*46-Invalid API Key */,"error"/*47-Something went wrong.Try again.*/

    };
    /**
     * Must stay aligned with MESSAGE_TYPE position for position. A new code has to be appended to
     * both arrays at the same index. The "Registration Unsuccessful. " + "Please Try Again"
     * concatenation is a single element (code 3), not two.
     */
    public static final String[] MESSAGE_TEXT={"","Email ID Already Exists","You have Registered Successfully","Registration Unsuccessful. " +
            "Please Try Again","Invalid Email ID or Password","Successfully Logged In","Enter a Valid 10 Digit Mobile No.","Error in Form Submission",
            "Email ID is Available","You have Already Purchased a Tambola Ticket","Sorry, You have Insufficient Balance to Buy a Ticket","Success","Error",
            "Tambola Game Number is Invalid","You have Not Purchased a Ticket","You have been Eliminated due to a False Claim","Another Player has Already Claimed",
            "Sorry, Your Claim was False. You are Eliminated from this Game","Claim Type does not Exist","Data Mismatch","No More Records","Post Data is Empty",
            "You have Already Participated","Quiz has not yet Started","Purchased ID Does Not Exist for this Game.","Your Ticket is Cancelled","All Combinations have been Claimed",
            "Claim Pending for this Combination","Your Old Password is Incorrect","New Password and Confirmed Password do not Match","You have Already Submitted an Answer",
            "Invalid Data","Ticket is not Cancelled","User ID Does not Exist.","Enter a Valid Email Address","Email Address does not Exist","Mail Has Been Sent To Your Inbox",
            "Image should be less than 5 MB","Upload a Valid Image","Password must be Minimum of 6 Characters","Login Points Credited.","Login points already credited.",
            "User not participated in this game.","This tambola game is not finished yet.","No one is claimed in the tambola game.","Tambola game not found.","Invalid API Key",
            "Something went wrong.Try again."

    };

}
