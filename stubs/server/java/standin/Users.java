/*
 * Part of the stand-in for the app's game and reward servers (stubs/server, see StandInServer), not the real one.
 */
package standin;

import java.util.Map;

/**
 * user.api.php: sign-up and login.
 */
final class Users {

    /** Points a new account starts with. */
    static final int SIGN_UP_POINTS = 100;

    private Users() {
    }

    static void register(Map<String, Action> actions) {
        actions.put("UserSignUp", new Action() {
            /**
             * POST UserFname, UserLname, UserEmail, UserPassword, UserContactNo. 2 with the new
             * user as data, 1 when the email exists, 21 when the email or password is missing.
             */
            @Override
            public Object handle(Req r) {
                if (r.get("UserEmail").isEmpty() || r.get("UserPassword").isEmpty()) {
                    return Json.obj("StatusCode", 21);
                }
                Store.User u;
                synchronized (Store.class) {
                    u = Store.addUser(r.get("UserFname"), r.get("UserLname"), r.get("UserEmail"),
                            r.get("UserPassword"), r.get("UserContactNo"));
                    if (u != null) {
                        Store.addPoints(u, SIGN_UP_POINTS, "Sign up bonus");
                    }
                }
                if (u == null) {
                    return Json.obj("StatusCode", 1);
                }
                return Json.obj("StatusCode", 2, "data", userData(u));
            }
        });
        actions.put("UserLogin", new Action() {
            /**
             * POST UserEmail, UserPassword. 5 with the user as data (as UserSignUp sends it), 4
             * for a wrong email or password.
             */
            @Override
            public Object handle(Req r) {
                Store.User u = Store.findByEmail(r.get("UserEmail"));
                if (u == null || !u.password.equals(r.get("UserPassword"))) {
                    return Json.obj("StatusCode", 4);
                }
                return Json.obj("StatusCode", 5, "data", userData(u));
            }
        });
    }

    /**
     * The user object the app stores as pref "user" and reads UserId, UserName, UserEmail and
     * UserContactNo from; sign-up also shows USER_REGISTER_ONE_TIME_MESSAGE on the home screen.
     */
    static Map<String, Object> userData(Store.User u) {
        synchronized (Store.class) {
            return Json.obj(
                    "UserId", String.valueOf(u.id),
                    "UserName", (u.firstName + " " + u.lastName).trim(),
                    "UserEmail", u.email,
                    "UserContactNo", u.contactNo,
                    "USER_REGISTER_ONE_TIME_MESSAGE", "Congratulations " + u.firstName
                            + "! Your account has been created. Play Tambola and Quiz to earn"
                            + " points.");
        }
    }
}
