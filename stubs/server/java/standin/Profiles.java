/*
 * Part of the stand-in for the app's game and reward servers (stubs/server, see StandInServer), not the real one.
 */
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * user.api.php: forgot password, change password and the profile (details, the multipart update
 * with its photo, and the photo itself); request.php: the Edit Profile screen's lists, from the
 * seed files states, cities, marital_statuses, occupations and online_tickets.
 */
final class Profiles {

    /** Where the app loads a user's photo from; version changes with each upload. */
    private static final String PHOTO_URL =
            "http://www.rewards-portal.example/API/user.api.php?action=UserPhoto&UserId=%d&v=%d";

    /** The uploaded photos (JPEG) by user id. Guarded by Store.class. */
    private static final Map<Integer, byte[]> photos = new HashMap<Integer, byte[]>();

    /** The profile fields UserProfileDetails sends, by the multipart field that sets them. */
    private static final String[][] FIELDS = {
            {"Address", "UserAddress"}, {"Pincode", "UserPincode"}, {"StateId", "UserStateId"},
            {"CityId", "UserCityId"}, {"CountryId", "UserCountryId"}, {"Dob", "UserDOB"},
            {"Gender", "UserGender"}, {"MaritalStatus", "UserMaritalStatus"},
            {"Occupation", "UserOccupation"}, {"InternetAccess", "UserInternetAccess"},
            {"BuyOnlineTicket", "UserBuyTickets"}, {"CheckEmailInPhone", "UserCheckEmailByPhone"},
            {"TicketType", "UserTicketType"}};

    private Profiles() {
    }

    static void register(Map<String, Action> actions) {
        actions.put("ForgotPassword", new Action() {
            /**
             * POST UserEmail. 36 (the mail is "sent") for a known email, 35 for an unknown one.
             */
            @Override
            public Object handle(Req r) {
                return Json.obj("StatusCode", Store.findByEmail(r.get("UserEmail")) == null ? 35 : 36);
            }
        });
        actions.put("UserChangePassword", new Action() {
            /**
             * POST UserId, OldPassword, NewPassword, ConfirmPassword. 11 when changed; 33 unknown
             * user, 28 wrong old password, 29 new and confirmed differ, 39 shorter than 6.
             */
            @Override
            public Object handle(Req r) {
                synchronized (Store.class) {
                    Store.User u = Store.user(r.get("UserId"));
                    if (u == null) {
                        return Json.obj("StatusCode", 33);
                    }
                    if (!u.password.equals(r.get("OldPassword"))) {
                        return Json.obj("StatusCode", 28);
                    }
                    if (!r.get("NewPassword").equals(r.get("ConfirmPassword"))) {
                        return Json.obj("StatusCode", 29);
                    }
                    if (r.get("NewPassword").length() < 6) {
                        return Json.obj("StatusCode", 39);
                    }
                    u.password = r.get("NewPassword");
                    return Json.obj("StatusCode", 11);
                }
            }
        });
        actions.put("UserProfileDetails", new Action() {
            /**
             * POST UserId, UserEmail. 11 with the profile as data (an unset date is 0000-00-00,
             * unset choices "none", ids "0" or ""), 33 for an unknown user.
             */
            @Override
            public Object handle(Req r) {
                synchronized (Store.class) {
                    Store.User u = Store.user(r.get("UserId"));
                    if (u == null) {
                        return Json.obj("StatusCode", 33);
                    }
                    Map<String, String> p = u.profile;
                    return Json.obj("StatusCode", 11, "data", Json.obj(
                            "UserFullName", (u.firstName + " " + u.lastName).trim(),
                            "UserEmail", u.email,
                            "UserPhoneNo", u.contactNo,
                            "UserAddress", value(p, "UserAddress", ""),
                            "UserCity", value(p, "UserCity", ""),
                            "UserPincode", value(p, "UserPincode", ""),
                            "UserStateId", value(p, "UserStateId", ""),
                            "UserCityId", value(p, "UserCityId", ""),
                            "UserCountryId", value(p, "UserCountryId", "0"),
                            "UserDOB", value(p, "UserDOB", "0000-00-00"),
                            "UserGender", value(p, "UserGender", "none"),
                            "UserMaritalStatus", value(p, "UserMaritalStatus", ""),
                            "UserOccupation", value(p, "UserOccupation", ""),
                            "UserInternetAccess", value(p, "UserInternetAccess", "none"),
                            "UserBuyTickets", value(p, "UserBuyTickets", "none"),
                            "UserCheckEmailByPhone", value(p, "UserCheckEmailByPhone", "none"),
                            "UserPhotoURL", value(p, "UserPhotoURL", ""),
                            "UserTicketType", value(p, "UserTicketType", "")));
                }
            }
        });
        actions.put("UserProfileUpdate", new Action() {
            /**
             * Multipart POST from the Edit Profile screen: UserId, UserName, PhoneNo, the FIELDS,
             * CityName (a typed city, else "") and ProfilePicture (a JPEG file, or "" to keep the
             * photo). 11 when stored, 33 for an unknown user.
             */
            @Override
            public Object handle(Req r) {
                synchronized (Store.class) {
                    Store.User u = Store.user(r.get("UserId"));
                    if (u == null) {
                        return Json.obj("StatusCode", 33);
                    }
                    String name = r.get("UserName").trim();
                    int space = name.indexOf(' ');
                    u.firstName = space < 0 ? name : name.substring(0, space);
                    u.lastName = space < 0 ? "" : name.substring(space + 1).trim();
                    u.contactNo = r.get("PhoneNo");
                    for (String[] field : FIELDS) {
                        u.profile.put(field[1], r.get(field[0]));
                    }
                    u.profile.put("UserCity", r.get("CityName").isEmpty() ? cityName(r.get("CityId")) : r.get("CityName"));
                    Req.Upload picture = r.files.get("ProfilePicture");
                    if (picture != null && picture.bytes.length > 0) {
                        photos.put(u.id, picture.bytes);
                        int version = Integer.parseInt(value(u.profile, "PhotoVersion", "0")) + 1;
                        u.profile.put("PhotoVersion", String.valueOf(version));
                        u.profile.put("UserPhotoURL", String.format(PHOTO_URL, u.id, version));
                    }
                    return Json.obj("StatusCode", 11);
                }
            }
        });
        actions.put("UserPhoto", new Action() {
            /**
             * GET UserId: the user's last uploaded photo as image bytes, or a JSON 33 when none.
             */
            @Override
            public Object handle(Req r) {
                synchronized (Store.class) {
                    Store.User u = Store.user(r.get("UserId"));
                    byte[] photo = u == null ? null : photos.get(u.id);
                    return photo == null ? Json.obj("StatusCode", 33) : photo;
                }
            }
        });

        actions.put("getStateList", list("states.tsv"));
        actions.put("getMaritalStatus", list("marital_statuses.tsv"));
        actions.put("getOccupationList", list("occupations.tsv"));
        actions.put("getOnlineTicketList", list("online_tickets.tsv"));
        final List<Map<String, String>> cities = Store.table("cities.tsv");
        actions.put("getCityListByStateId", new Action() {
            /**
             * POST StateId. 11 with data: that state's cities {CITY_ID, CITY_NAME}.
             */
            @Override
            public Object handle(Req r) {
                List<Object> rows = new ArrayList<Object>();
                for (Map<String, String> city : cities) {
                    if (city.get("STATE_ID").equals(r.get("StateId"))) {
                        rows.add(Json.obj("CITY_ID", city.get("CITY_ID"), "CITY_NAME", city.get("CITY_NAME")));
                    }
                }
                return Json.obj("StatusCode", 11, "data", rows);
            }
        });
    }

    /**
     * An action that answers 11 with data: the seed file's rows as they are ({X_ID, X_NAME}).
     */
    private static Action list(String fileName) {
        final List<Map<String, String>> rows = Store.table(fileName);
        return new Action() {
            @Override
            public Object handle(Req r) {
                return Json.obj("StatusCode", 11, "data", rows);
            }
        };
    }

    /** The seed name of the city with this id, or "". */
    private static String cityName(String cityId) {
        for (Map<String, String> city : Store.table("cities.tsv")) {
            if (city.get("CITY_ID").equals(cityId)) {
                return city.get("CITY_NAME");
            }
        }
        return "";
    }

    private static String value(Map<String, String> map, String key, String unset) {
        String v = map.get(key);
        return v == null ? unset : v;
    }
}
