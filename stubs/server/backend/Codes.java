package backend;

/**
 * The result codes the app knows (its http/API class lists them), each with a short text for the
 * envelope's Msg. Only the ones this stand-in can answer are here.
 */
final class Codes {

    static final int OK = 0;
    static final int NO_DATA = 100;
    static final int REGISTERED = 101;
    static final int NOT_REGISTERED = 102;
    static final int BAD_PHONE = 103;
    static final int TOO_MANY_SMS = 104;
    static final int CODE_EXPIRED = 105;
    static final int CODE_WRONG = 106;
    static final int CODE_NOT_ASKED = 107;
    static final int NICKNAME_USED = 108;
    static final int PASSWORDS_DIFFER = 109;
    static final int WRONG_PASSWORD = 110;
    static final int WRONG_OLD_PASSWORD = 111;
    static final int SAME_PASSWORD = 112;
    static final int NOT_ADMIN = 113;
    static final int INVITEE_UNKNOWN = 114;
    static final int NO_MESSAGE = 115;
    static final int INVITE_EXPIRED = 116;
    static final int NO_LOCK = 117;
    static final int LOCK_PAIRED = 118;
    static final int NOT_JOINED = 119;
    static final int ALREADY_EXISTS = 120;
    static final int OTHER_DEVICE = 121;
    static final int BAD_BLE_NAME = 122;
    static final int NO_GESTURE = 124;
    static final int NO_INVITE = 126;
    static final int INVITE_ACCEPTED = 127;
    static final int INVITE_REFUSED = 128;
    static final int NO_RIGHT_TO_INVITE = 132;
    static final int NO_RIGHT_TO_TRANSFER = 133;
    static final int NO_RIGHT_TO_DELETE = 134;
    static final int FIELD_EMPTY = 401;
    static final int FAILED = 402;
    static final int BAD_TOKEN = 1000;
    static final int BAD_TIME = 10102;
    static final int BAD_SIGN = 10103;

    private Codes() {
    }

    static String text(int code) {
        switch (code) {
            case OK: return "Operation successful";
            case NO_DATA: return "No data yet";
            case REGISTERED: return "Account already registered";
            case NOT_REGISTERED: return "Account not registered";
            case BAD_PHONE: return "Wrong phone number format";
            case TOO_MANY_SMS: return "Too many verification codes today";
            case CODE_EXPIRED: return "Verification code expired";
            case CODE_WRONG: return "Wrong verification code";
            case CODE_NOT_ASKED: return "Please get a verification code first";
            case NICKNAME_USED: return "Nickname already in use";
            case PASSWORDS_DIFFER: return "The two passwords differ";
            case WRONG_PASSWORD: return "Wrong login password";
            case WRONG_OLD_PASSWORD: return "Wrong old password";
            case SAME_PASSWORD: return "The new password is the same as the old one";
            case NOT_ADMIN: return "Not the administrator of this lock";
            case INVITEE_UNKNOWN: return "The invited account does not exist";
            case NO_MESSAGE: return "Message does not exist";
            case INVITE_EXPIRED: return "Invitation expired";
            case NO_LOCK: return "Lock does not exist";
            case LOCK_PAIRED: return "Lock already paired";
            case NOT_JOINED: return "User has not joined this lock";
            case ALREADY_EXISTS: return "Already exists";
            case OTHER_DEVICE: return "Account used on another device";
            case BAD_BLE_NAME: return "Bluetooth name does not follow the rule";
            case NO_GESTURE: return "Gesture password not set";
            case NO_INVITE: return "Invitation does not exist";
            case INVITE_ACCEPTED: return "Invitation already accepted";
            case INVITE_REFUSED: return "Invitation already refused";
            case NO_RIGHT_TO_INVITE: return "No permission to invite";
            case NO_RIGHT_TO_TRANSFER: return "No permission to transfer the administrator";
            case NO_RIGHT_TO_DELETE: return "No permission to delete the user";
            case FIELD_EMPTY: return "A required field is empty";
            case FAILED: return "Operation failed";
            case BAD_TOKEN: return "Invalid token";
            case BAD_TIME: return "Wrong time format";
            case BAD_SIGN: return "Wrong signature";
            default: return "Code " + code;
        }
    }
}
