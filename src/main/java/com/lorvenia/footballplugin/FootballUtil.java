/*
 * Shared helpers for the training dialogs: picking the icon for a player property, showing a
 * centered custom toast, filling a trainning_item row with icon, current value and description,
 * and broadcasting named app events. bindPropertyViewByType resolves the icon through
 * getPropertyIconRes and hands off to bindPropertyView.
 */
package com.lorvenia.footballplugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class FootballUtil {
    public static enum PropertyType {
        Atk,
        Pass,
        Def,
        Power,
        Exp
    }

    /**
     * Each enum constant has a case, so -1 is never returned for a non-null type; a null type
     * fails at the switch.
     */
    public static int getPropertyIconRes(PropertyType type) {
        int res = -1;

        switch (type) {
            case Atk:
                res = R.drawable.new_index_04;
                break;
            case Pass:
                res = R.drawable.new_index_05;
                break;
            case Def:
                res = R.drawable.new_index_06;
                break;
            case Power:
                res = R.drawable.power_icon;
                break;
            case Exp:
                res = R.drawable.dialog_star;
                break;
        }

        return res;
    }

    /**
     * Inflated from toast_default with no parent; the text is set only if viewTextToast exists,
     * and the toast is shown before it is returned, so the caller gets a handle to a live toast.
     */
    public static Toast showToast(Context context, String text, int duration) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.toast_default, null);

        TextView textView = (TextView) view.findViewById(R.id.viewTextToast);
        if (textView != null)
            textView.setText(text);

        Toast toast = new Toast(context);
        toast.setDuration(duration);
        toast.setView(view);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();

        return toast;
    }

    public static void bindPropertyView(View view, int image, String current, String desc, ViewGroup.LayoutParams layout) {
        Log.d("Util", "UpdatePropertyViewItem: " + image + " " + current + " " + desc);

        ImageView imageView = (ImageView) view.findViewById(R.id.trainItemImage);
        TextView textCurrent = (TextView) view.findViewById(R.id.trainTextItemCurrent);
        TextView textDesc = (TextView) view.findViewById(R.id.trainItemDesc);

        imageView.setImageResource(image);

        // current and desc must be non-null because isEmpty is called on them; an empty string
        // hides that text view with GONE instead of filling it.
        if (!current.isEmpty())
            textCurrent.setText(current);
        else
            textCurrent.setVisibility(View.GONE);

        if (!desc.isEmpty())
            textDesc.setText(desc);
        else
            textDesc.setVisibility(View.GONE);

        if (layout != null) {
            view.setLayoutParams(layout);
        }
    }

    public static void bindPropertyViewByType(View view, PropertyType type, String current, String desc, ViewGroup.LayoutParams layout) {
        bindPropertyView(view, getPropertyIconRes(type), current, desc, layout);
    }

    /**
     * The action is the package name, a dot and the event, so event "webpage" becomes
     * "<package>.webpage"; the method returns false and sends nothing when activity is null.
     */
    public static boolean sendEventBroadcast(Activity activity, String event, String data) {
        if (activity != null) {
            Intent intent = new Intent(activity.getPackageName() + "." + event);
            intent.putExtra("data", data);
            activity.sendBroadcast(intent);

            return true;
        }

        return false;
    }
}
