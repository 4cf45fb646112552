package ru.webim.chatview.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import ru.webim.android.sdk.Message;
import ru.webim.android.sdk.MessageStream;
import ru.webim.android.sdk.WebimSession;

/**
 * Stand-in for the Webim chat view (not served by any registry): a plain layout with the session's
 * messages in a scrolling list ("sender: text", the visitor's on the right) over an edit bar whose
 * send button sends the typed text. The operator's messages are marked read once shown.
 */
public class ChatView extends LinearLayout {
    private final ScrollView scroll;
    private final LinearLayout list;
    private final EditText input;
    private MessageStream stream;
    private final Runnable markRead = () -> stream.setChatRead();

    public ChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        scroll = new ScrollView(context);
        list = new LinearLayout(context);
        list.setOrientation(VERTICAL);
        scroll.addView(list);
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout bar = new LinearLayout(context);
        input = new EditText(context);
        bar.addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        ImageButton send = new ImageButton(context);
        send.setImageResource(android.R.drawable.ic_menu_send);
        send.setContentDescription("Send");
        send.setOnClickListener(v -> {
            String text = input.getText().toString().trim();
            if (stream != null && !text.isEmpty()) {
                stream.sendMessage(text);
                input.setText("");
            }
        });
        bar.addView(send);
        addView(bar);
    }

    public void setSession(WebimSession session) {
        stream = session.getStream();
        stream.setMessageListener(message -> {
            TextView view = new TextView(getContext());
            view.setText(message.getSenderName() + ": " + message.getText());
            boolean visitor = message.getType() == Message.Type.VISITOR;
            view.setGravity(visitor ? Gravity.END : Gravity.START);
            list.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            scroll.post(() -> scroll.fullScroll(FOCUS_DOWN));
            if (!visitor) {
                removeCallbacks(markRead);
                post(markRead);
            }
        });
    }
}
