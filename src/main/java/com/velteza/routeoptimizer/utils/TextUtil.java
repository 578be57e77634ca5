/*
 * Static helpers for strings and TextView display. The one multi-step path is
 * makeTextViewsWithUniformLineCount: it posts a task to each view, collects the positive line
 * counts in a shared list, and the task that completes the set pads every view through
 * addMoreLinesToTextView to the largest count. The other helpers are independent one-liners for
 * null-safe text, case conversion and dp-to-pixel sizing.
 */
package com.velteza.routeoptimizer.utils;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TextUtil {

    public static String getNonNullText(String text) {
        return text == null ? "" : text;
    }

    /**
     * True when both are null or both are equal by equals. A single null compared with a non-null
     * string gives false rather than an exception.
     */
    public static boolean areStringsEqual(String firstString, String secondString) {
        return (firstString == null && secondString == null) ||
                ((firstString != null) && firstString.equals(secondString)) ||
                ((secondString != null) && secondString.equals(firstString));
    }

    public static void makeTextViewUpperCase(TextView textView) {
        textView.setText(textView.getText().toString().toUpperCase());
    }

    /**
     * Relies on getLineCount from the last layout, so calling it before the view is laid out sees
     * 0 lines. Example: 2 laid-out lines and a target of 4 append two newline-plus-spaces
     * segments. Views already at or above the target are left unchanged.
     */
    public static void addMoreLinesToTextView(TextView textView, int desiredNumberOfLines) {
        String text = textView.getText().toString();
        int numberOfLines = textView.getLineCount();
        if (numberOfLines < desiredNumberOfLines) {
            int numberOfLinesToBeAdded = desiredNumberOfLines - numberOfLines;
            StringBuilder stringBuilder = new StringBuilder(text);
            for (int i = 0; i < numberOfLinesToBeAdded; i++) {
                stringBuilder.append("\n     ");
            }
            textView.setText(stringBuilder.toString());
        }
    }

    public static void makeTextViewsWithUniformLineCount(final List<TextView> textViewList) {
        // Copy-on-write list because several posted runnables append to it and one of them
        // iterates it.
        final List<Integer> lineCountList = new CopyOnWriteArrayList<Integer>();
        for (final TextView textView : textViewList) {
            textView.post(new Runnable() {
                @Override
                public void run() {
                    // Views that still report 0 lines are not counted, so the sizes never match
                    // and no view is padded in that case.
                    if (textView.getLineCount() > 0) {
                        lineCountList.add(textView.getLineCount());
                    }
                    // Only the task that adds the last missing count sees equal sizes and performs
                    // the padding, once for the whole list.
                    if (lineCountList.size() == textViewList.size()) {
                        int maxLineCount = 0;
                        for (int lineCount : lineCountList) {
                            if (lineCount > maxLineCount) {
                                maxLineCount = lineCount;
                            }
                        }
                        for (TextView filledTextView : textViewList) {
                            addMoreLinesToTextView(filledTextView, maxLineCount);
                        }
                    }
                }
            });
        }
    }

    /**
     * Scales by the display density. Example: 14 dp at density 2.0 gives 28.0 px.
     */
    public static float getTextSizeInPixels(int textSizeInDP, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, textSizeInDP, context.getResources().getDisplayMetrics());
    }
}
