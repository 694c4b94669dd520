package app.tribe;

import android.content.Context;

import com.sollelia.R;

/**
 * Display names of a tribe's join type (0 open, 1 password, 2 owner approval), exit type
 * (0 any time, 1 owner's consent, 2 never, 3 after review) and member type (2 owner, 1 admin,
 * 0 member). An unknown value gives an empty string.
 */
public class TribeTypeLabels {

    public static String getJoinTypeName(Context context, int joinType) {
        switch (joinType) {
            case 0:
                return context.getString(R.string.tribe_join_type_open);
            case 1:
                return context.getString(R.string.tribe_join_type_password);
            case 2:
                return context.getString(R.string.tribe_join_type_approval);
            default:
                return "";
        }
    }

    /**
     * brief gives the short form shown beside the setting's title; otherwise the full option text.
     */
    public static String getExitTypeName(Context context, int exitType, boolean brief) {
        switch (exitType) {
            case 0:
                return context.getString(brief ? R.string.tribe_exit_type_allow_brief : R.string.tribe_exit_type_allow);
            case 1:
                return context.getString(brief ? R.string.tribe_exit_type_approve_required_brief : R.string.tribe_exit_type_approve_required);
            case 2:
                return context.getString(brief ? R.string.tribe_exit_type_reject_all_brief : R.string.tribe_exit_type_reject_all);
            case 3:
                return context.getString(brief ? R.string.tribe_exit_type_examined_pass_brief : R.string.tribe_exit_type_examined_pass);
            default:
                return "";
        }
    }

    public static String getTypeName(Context context, int userType) {
        switch (userType) {
            case 2:
                return context.getString(R.string.tribe_owner_label);
            case 1:
                return context.getString(R.string.tribe_user_type_admin);
            case 0:
                return context.getString(R.string.tribe_user_type_member);
            default:
                return "";
        }
    }
}
