// Stand-in for the emoji library's EmojiUtil: shows the "[eNN]" codes of a text as emoji images (ImageSpan).
package com.tb.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiUtil {

    private static final int[] COLORS = {
            0xFFE53935, 0xFFD81B60, 0xFF8E24AA, 0xFF5E35B1, 0xFF3949AB, 0xFF1E88E5,
            0xFF039BE5, 0xFF00ACC1, 0xFF00897B, 0xFF43A047, 0xFF7CB342, 0xFFC0CA33,
            0xFFFDD835, 0xFFFFB300, 0xFFFB8C00, 0xFFF4511E, 0xFF6D4C41, 0xFF757575,
            0xFF546E7A, 0xFF000000};
    private static final Pattern CODE = Pattern.compile("\\[e\\d\\d\\]");
    private static List<Emoji> emojiList;

    static List<Emoji> getEmojiList() {
        if (emojiList == null) {
            emojiList = new ArrayList<Emoji>();
            for (int i = 0; i < COLORS.length; i++) {
                emojiList.add(new Emoji(String.format("[e%02d]", i + 1), COLORS[i]));
            }
        }
        return emojiList;
    }

    static Drawable getDrawable(Emoji emoji, int size) {
        ShapeDrawable d = new ShapeDrawable(new OvalShape());
        d.getPaint().setColor(emoji.getColor());
        d.setIntrinsicWidth(size);
        d.setIntrinsicHeight(size);
        d.setBounds(0, 0, size, size);
        return d;
    }

    private static Emoji find(String code) {
        for (Emoji e : getEmojiList()) {
            if (e.getContent().equals(code)) return e;
        }
        return null;
    }

    /** Sets the text on the view with every known emoji code drawn as its image, at the text's size. */
    public static void handlerEmojiText(TextView view, String text, Context context) throws IOException {
        SpannableString span = new SpannableString(text);
        int size = (int) (view.getTextSize() * 1.2f);
        Matcher m = CODE.matcher(text);
        while (m.find()) {
            Emoji emoji = find(m.group());
            if (emoji != null) {
                span.setSpan(new ImageSpan(getDrawable(emoji, size)), m.start(), m.end(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        view.setText(span);
        if (view instanceof EditText) {
            ((EditText) view).setSelection(view.getText().length()); // keep typing at the end
        }
    }
}
