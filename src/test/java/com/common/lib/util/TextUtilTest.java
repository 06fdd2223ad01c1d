/*
 * Checks that TextUtil.fromHtmlWithColors removes the square brackets and gives each bracketed
 * part its own colour span.
 */
package com.common.lib.util;

import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TextUtilTest {

    /** Each [...] part takes the next colour; the last colour serves the rest. */
    @Test
    public void bracketedPartsAreColoured() {
        // Three bracketed parts and two colours: the first part takes 0xFFFF0000, and the second
        // and third both take 0xFF00AA00 because the last colour repeats.
        Spanned text = TextUtil.fromHtmlWithColors("买入[张三]共[3]份[球衣]", 0xFFFF0000, 0xFF00AA00);
        assertEquals("买入张三共3份球衣", text.toString());
        ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        // Only the bracketed parts get spans, so the plain text between them stays uncoloured.
        assertEquals(3, spans.length);
        assertEquals("张三", text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString());
        assertEquals(0xFFFF0000, spans[0].getForegroundColor());
        assertEquals("3", text.subSequence(text.getSpanStart(spans[1]), text.getSpanEnd(spans[1])).toString());
        assertEquals(0xFF00AA00, spans[1].getForegroundColor());
        assertEquals(0xFF00AA00, spans[2].getForegroundColor());
    }
}
