package com.lorretec.mobile;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** Reads a screen as a user sees it. */
public final class Views
{
    private Views()
    {
    }

    /** The views of a type under a view, in layout order. */
    public static <T extends View> List<T> all(View view, Class<T> type)
    {
        List<T> result = new ArrayList<>();
        if (type.isInstance(view))
        {
            result.add(type.cast(view));
        }
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                result.addAll(all(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return result;
    }

    /** The texts of the text views under a view that a user sees (all, before it is shown), in layout order. */
    public static List<String> texts(View view)
    {
        List<String> result = new ArrayList<>();
        for (TextView text : all(view, TextView.class))
        {
            if (!text.isAttachedToWindow() || text.isShown())
            {
                result.add(text.getText().toString());
            }
        }
        return result;
    }

    /** The first text view under a view that shows the text. */
    public static TextView withText(View view, String text)
    {
        for (TextView candidate : all(view, TextView.class))
        {
            if (candidate.getText().toString().equals(text))
            {
                return candidate;
            }
        }
        throw new AssertionError("no view shows \"" + text + "\" in " + texts(view));
    }
}
