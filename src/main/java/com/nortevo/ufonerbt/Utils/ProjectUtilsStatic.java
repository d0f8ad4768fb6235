/*
 * Static helpers shared by adapters and screens: highlighting a row whose RBT ID matches the
 * stored selected ID, saving a new selected ID, a logout confirmation dialog, and picking a
 * bundled icon for known subcategory IDs. The selected ID is kept in SharedPreferences under
 * SplashActivity.DefaultTunId and cached in the static rbtId field. updateRbtId must be used to
 * change it, or the cache keeps returning the old value. Logout removes the stored phone number
 * under PHNUM_KEY.
 */
package com.nortevo.ufonerbt.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;

import com.nortevo.ufonerbt.R;
import com.nortevo.ufonerbt.RegistrationActivity_;
import com.nortevo.ufonerbt.SplashActivity;
import com.nortevo.ufonerbt.restclient.SubCategory;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ProjectUtilsStatic {

    /**
     * Process-wide cache of the selected ID; an empty string counts as not loaded, so an empty
     * stored value is read from preferences again on every call.
     */
    private static String rbtId = "";

    public static void ShowListItemIsRbt(Context context, View layoutRbt, String model) {


        String rbt = getRbtSelectedId(context);

        // The background is reset to unselected before the match test because list rows are
        // recycled; without it, a reused row would keep an earlier row's highlight.
        layoutRbt.setBackgroundColor(ContextCompat.getColor(context, R.color.rbt_un_selected_id));

        // An empty model ID is never highlighted, even when the stored ID is empty too. model must
        // be non-null, since isEmpty is called on it.
        if (!model.isEmpty() && rbt.equals(model)) {

            layoutRbt.setBackgroundColor(ContextCompat.getColor(context, R.color.rbt_selected_id));
        }
    }


    private static String getRbtSelectedId(Context context) {
        if (rbtId.isEmpty()) {
            SharedPreferences settings = context.getSharedPreferences(SplashActivity.PREFS_NAME, Context.MODE_PRIVATE);
            rbtId = settings.getString(SplashActivity.DefaultTunId, "");

        }
        return rbtId;
    }

    public static void updateRbtId(Context context, String rbtId) {
        SharedPreferences settings = context.getSharedPreferences(SplashActivity.PREFS_NAME, Context.MODE_PRIVATE);
        settings.edit().putString(SplashActivity.DefaultTunId, rbtId).apply();
        // Reading back right after apply() already sees the new value, because apply updates the
        // in-memory preferences before writing to disk, so the cache matches what is stored.
        ProjectUtilsStatic.rbtId = settings.getString(SplashActivity.DefaultTunId, "");
    }


    public interface ILogoutListener {
        void onLogoutClicked();
    }

    /**
     * context must be an Activity, because the Logout handler casts it in order to finish it.
     */
    public static void ShowLogoutDialog(final Context context) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

        alertDialog.setMessage("Do you want to logout ? ");

        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        alertDialog.setPositiveButton("Logout", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                SharedPreferences preferences = context.getSharedPreferences(SplashActivity.PREFS_NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                // Without this key the phone number reads back as the empty default, which
                // Utilities.isValidRegistered treats as not registered.
                editor.remove(SplashActivity.PHNUM_KEY);
                editor.apply();

                ((Activity) context).finish();
                context.startActivity(new Intent(context, RegistrationActivity_.class));
            }
        });
        alertDialog.show();

    }


    /**
     * Loads the bundled icon for the category ID of items[position] and returns true; for an
     * unknown ID it returns false and leaves imageView unchanged. For example, "147" picks hamd,
     * while "151" has no case and yields false. position must be a valid index into items.
     */
    public static boolean isSetImage(Context context, List<SubCategory> items, int position, ImageView imageView)
    {
        boolean success = true;
        int caseId = R.drawable.ayat;
        switch (items.get(position).getCatID())
        {
            case "145":
                caseId = R.drawable.ayat;
                break;
            case "146":
                caseId = R.drawable.dua;
                break;
            case "147":
                caseId = R.drawable.hamd;
                break;
            case "148":
                caseId = R.drawable.naat;
                break;
            case "149":
                caseId = R.drawable.nohay;
                break;
            case "150":
                caseId = R.drawable.other_islamic;
                break;
            case "152":
                caseId = R.drawable.chrsitian;
                break;
            case "90134":
                caseId = R.drawable.qawali;
                break;
            case "110128":
                caseId = R.drawable.other_religions;
                break;

            default:
                success = false;
                break;
        }

        // The ufone drawable serves as the placeholder while loading and as the image if loading
        // fails.
        if(success)
           Picasso.with(context).load(caseId).placeholder(R.drawable.ufone).error(R.drawable.ufone).into(imageView);

        return  success;
    }
}
