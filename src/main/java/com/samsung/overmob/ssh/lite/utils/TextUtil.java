/*
 * Lazily created singleton that holds a Resources object and turns plan operations into localised
 * status text, with small helpers for string lookup and text width. The first
 * getInstance(Resources) call fixes the Resources used; the no-argument getInstance returns null
 * until then and again after release.
 */
package com.samsung.overmob.ssh.lite.utils;

import android.content.res.Resources;
import android.graphics.Paint;

import com.samsung.overmob.ssh.lite.R;
import com.samsung.overmob.ssh.lite.core.PlanView;

public class TextUtil {

    private static TextUtil instance;
    /**
     * Reused across getText calls by clearing it, instead of building a new builder each time.
     */
    private StringBuilder sb = new StringBuilder(100);
    private Resources resources;


    private TextUtil(Resources resources) {
        this.resources = resources;
    }

    public static TextUtil getInstance(Resources res) {
        // Later calls with a different Resources get the existing instance; their argument is
        // ignored.
        if (instance == null) {
            instance = new TextUtil(res);
        }
        return instance;
    }

    public static void release() {
        instance = null;
    }

    public static TextUtil getInstance() {
        return instance;
    }


    public String getText(PlanView.Operation op) {
        // Preset so the default branch, and any operation without a case, shows the ADD_ITEM
        // label.
        int resourceId = R.string.ADD_ITEM;

        switch (op) {

            case ADD_ITEM:
                resourceId = R.string.ADD_ITEM;
                break;

            case ADD_WALL:
                resourceId = R.string.ADD_WALL;
                break;

            case MOVE_WALL:
                resourceId = R.string.MOVE_WALL;
                break;


            case DELETE:
                resourceId = R.string.DELETE;
                break;

            case PAN:
                resourceId = R.string.PAN;
                break;

            case MOVE_ITEM:
                resourceId = R.string.MOVE_ITEM;
                break;

            case ROTATE_ITEM:
                resourceId = R.string.ROTATE_ITEM;
                break;

            case RESIZE_ITEM:
                resourceId = R.string.RESIZE_ITEM;
                break;

            case RESIZING_ITEM:
                resourceId = R.string.RESIZING_ITEM;
                break;

            case RULER:
                resourceId = R.string.RULER;
                break;

            case COPY_ITEM:
                resourceId = R.string.COPY_ITEM;
                break;

            default:
                break;
        }

        // Result is the currentOperation string followed directly by the operation's label, with
        // no separator added here.
        sb.delete(0, sb.length());
        sb.append(resources.getString(R.string.currentOperation));
        sb.append(resources.getString(resourceId));
        return sb.toString();
    }


    public float getTextWidth(String text, Paint paint) {
        // Width in pixels under the paint's current text size and typeface.
        return paint.measureText(text);
    }

    public String getText(int resId) {
        return resources.getString(resId);
    }
}
