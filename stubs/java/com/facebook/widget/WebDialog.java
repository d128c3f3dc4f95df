/*
 * Stand-in for the Facebook Android SDK 3 (a sign-in service that needs Facebook's servers or
 * app): only what the project calls.
 */
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

import java.util.UUID;

/**
 * A plain dialog that shows the parameters with a confirm button and Cancel. Confirming with an
 * open session completes with a new id under the dialog's key; Cancel, back or dismissal
 * completes with FacebookOperationCanceledException.
 */
public class WebDialog extends Dialog
{
    private OnCompleteListener m_listener;
    private boolean m_completed = false;

    public interface OnCompleteListener
    {
        void onComplete(Bundle values, FacebookException error);
    }

    private WebDialog(Context context, final Session session, Bundle parameters, String confirm, final String idKey, OnCompleteListener listener)
    {
        super(context);
        m_listener = listener;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(context);
        text.setText(parameters.toString());
        layout.addView(text);
        Button confirmButton = new Button(context);
        confirmButton.setText(confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                if (session == null || !session.isOpened())
                    complete(null, new FacebookException("The session is not open"));
                else
                {
                    Bundle values = new Bundle();
                    values.putString(idKey, UUID.randomUUID().toString());
                    complete(values, null);
                }
                dismiss();
            }
        });
        layout.addView(confirmButton);
        Button cancelButton = new Button(context);
        cancelButton.setText("Cancel");
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                cancel();
            }
        });
        layout.addView(cancelButton);
        setContentView(layout);
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog)
            {
                complete(null, new FacebookOperationCanceledException("Cancelled"));
            }
        });
    }

    private void complete(Bundle values, FacebookException error)
    {
        if (m_completed || m_listener == null)
            return;
        m_completed = true;
        m_listener.onComplete(values, error);
    }

    public static class Builder<T extends Builder<T>>
    {
        final Context m_context;
        final Session m_session;
        final Bundle m_parameters;
        OnCompleteListener m_listener;

        Builder(Context context, Session session, Bundle parameters)
        {
            m_context = context;
            m_session = session;
            m_parameters = parameters;
        }

        @SuppressWarnings("unchecked")
        public T setOnCompleteListener(OnCompleteListener listener)
        {
            m_listener = listener;
            return (T) this;
        }
    }

    public static class FeedDialogBuilder extends Builder<FeedDialogBuilder>
    {
        public FeedDialogBuilder(Context context, Session session, Bundle parameters)
        {
            super(context, session, parameters);
        }

        public WebDialog build()
        {
            return new WebDialog(m_context, m_session, m_parameters, "Share", "post_id", m_listener);
        }
    }

    public static class RequestsDialogBuilder extends Builder<RequestsDialogBuilder>
    {
        public RequestsDialogBuilder(Context context, Session session, Bundle parameters)
        {
            super(context, session, parameters);
        }

        public WebDialog build()
        {
            return new WebDialog(m_context, m_session, m_parameters, "Send", "request", m_listener);
        }
    }
}
