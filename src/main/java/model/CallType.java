/*
 * Maps the ContactsContract Phone.TYPE_* number kinds to the drawable shown beside them. value()
 * returns the type as a boxed Integer, so compare it with equals rather than ==.
 */
package model;

import android.provider.ContactsContract.CommonDataKinds.Phone;

import co.caldeto.dialer.R;

/**
 * The kind of a contact's number, with the icon shown beside it.
 */
public enum CallType {
    MOBILE(Phone.TYPE_MOBILE, R.drawable.type_mobile),
    HOME(Phone.TYPE_HOME, R.drawable.type_home),
    WORK(Phone.TYPE_WORK, R.drawable.type_work),
    OTHER(Phone.TYPE_OTHER, R.drawable.type_other);

    private final Integer value;
    private final int iconRes;

    CallType(int value, int iconRes) {
        this.value = value;
        this.iconRes = iconRes;
    }

    public Integer value() {
        return value;
    }

    public int iconRes() {
        return iconRes;
    }
}
