package com.misarel.android.privacy;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.List;

/**
 * Text made of plain and clickable spans. A click reports the clicked span's position in the list.
 */
public class SpanTextView extends TextView {
    public interface SpanClickListener {
        void onSpanClick(int id);
    }

    public static class BaseSpanModel {
        private String content;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }

    public static class TextSpanModel extends BaseSpanModel {
    }

    public static class ClickSpanModel extends BaseSpanModel {
    }

    public SpanTextView(Context context) {
        super(context);
    }

    public SpanTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setText(List<BaseSpanModel> spans, final SpanClickListener listener) {
        SpannableStringBuilder text = new SpannableStringBuilder();
        for (int i = 0; i < spans.size(); i++) {
            final int position = i;
            int start = text.length();
            text.append(spans.get(i).getContent());
            if (spans.get(i) instanceof ClickSpanModel) {
                text.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        if (listener != null) {
                            listener.onSpanClick(position);
                        }
                    }
                }, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        setText(text);
        setMovementMethod(LinkMovementMethod.getInstance());
    }
}
