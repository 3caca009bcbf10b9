/*
 * Builds and shows an alert dialog from a custom layout with an optional title (text or view), an
 * optional message (text or view) and up to two buttons. Callers fill the Builder through chained
 * setters and then call show. show runs Create to inflate and fill the layout, applies the
 * outside-touch and back-key settings, and displays the dialog. Button taps go to the caller's
 * DialogInterface listeners together with the dialog and the button constant. The dialog does not
 * dismiss itself, so the listeners must call dismiss. The window is 85 percent of the screen
 * width.
 */
package com.velrelin.remotedetetion.customview;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrelin.remotedetetion.R;
import com.velrelin.remotedetetion.util.ScreenTools;

public class CustomAlertDialog extends Dialog {

    public CustomAlertDialog(Context context, boolean cancelable,
            OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public CustomAlertDialog(Context context, int theme) {
        super(context, theme);
    }

    public CustomAlertDialog(Context context) {
        super(context);
    }
    /**
     * Shared by every dialog whose builder turns off back cancelling. A back key event with no
     * repeat is consumed, so the dialog stays open; other keys go on to normal handling.
     */
    static  OnKeyListener onKeyListener=new OnKeyListener() {
        
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK
                    && event.getRepeatCount() == 0) {
                return true;
            } else {
                // 交给系统处理
                return false;
            }
        }
    };
    public static class Builder {
        public Context context;
        public CharSequence title;
        public CharSequence message;
        /**
         * Set by show and used by dismiss, so dismiss works only after show has been called.
         */
        CustomAlertDialog customAlertDialog=null;
        public String negativeButtonText;
        public View messageView;
        public View titleView;
        public boolean isCanceledOnTouchOutside=true;
        public boolean isCanceledOnBack=true;
        public String positiveButtonText;
        public OnClickListener positiveButtonClickListener;
        public OnClickListener negativeButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }
        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setTitle(View titleView) {
            this.titleView= titleView;
            return this;
        }

        public Builder setTitle(int title) {
            // The resource id is resolved at once through the constructor's context, and the
            // result is cast to String.
            this.title = (String) context.getText(title);
            return this;
        }
        
        public Builder setCanceledOnTouchOutside(boolean isCanceledOnTouchOutside) {
            this.isCanceledOnTouchOutside = isCanceledOnTouchOutside;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(int message) {
            this.message = context.getText(message);
            return this;
        }

        public Builder setMessage(View messageView) {
            this.messageView= messageView;
            return this;
        }
        
        public Builder setCanceledOnBack(boolean isCanceledOnBack) {
            this.isCanceledOnBack = isCanceledOnBack;
            return this;
        }

        public Builder setPositiveButton(int positiveButtonText,
                OnClickListener listener) {
            this.positiveButtonText = (String) context
                    .getText(positiveButtonText);
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText,
                OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(int negativeButtonText,
                OnClickListener listener) {
            this.negativeButtonText = (String) context
                    .getText(negativeButtonText);
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText,
                OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * Builds a new dialog on every call, replacing the one that dismiss would close. Back
         * blocking is done with the key listener while setCancelable stays true, so a false
         * isCanceledOnBack stops only the back key; touch-outside follows its own flag. Any
         * exception from Dialog.show is caught and dropped, and the call then returns with nothing
         * displayed.
         */
        @SuppressLint("NewApi")
        public void show() {
            customAlertDialog=Create();
            customAlertDialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
            if(!isCanceledOnBack){
                customAlertDialog.setOnKeyListener(onKeyListener);
            }
            customAlertDialog.setCancelable(true);
            try {
                customAlertDialog.show();
            } catch (Exception e) {
            }
        }
        public  void dismiss(){
            customAlertDialog.dismiss();
        }
        /**
         * Can be called on its own to get a dialog that is not yet shown. In that case the
         * builder's outside-touch and back settings are not applied.
         */
        public CustomAlertDialog Create() {
            final CustomAlertDialog dialog = new CustomAlertDialog(context,
                    R.style.customAlertDialogStyle);
            LayoutInflater inflater = LayoutInflater.from(context);
            View layout = inflater.inflate(R.layout.custom_alert_dialog, null);
            TextView title_tv = (TextView) layout.findViewById(R.id.title);
            LinearLayout titleView = (LinearLayout) layout.findViewById(R.id.titleView);
            LinearLayout  messageView= (LinearLayout) layout.findViewById(R.id.messageView);
            TextView message_tv = (TextView) layout.findViewById(R.id.message);
            Button positiveButton_btn = (Button) layout
                    .findViewById(R.id.positiveButton);
            Button negativeButton_btn = (Button) layout
                    .findViewById(R.id.negativeButton);
            LinearLayout bottom_buttons=(LinearLayout)layout.findViewById(R.id.alert_bootom_buttons);
            View centre_line=(View)layout.findViewById(R.id.buttons_centre_line);
            // A custom title view takes precedence over title text. With neither, both title areas
            // are hidden.
            if(this.titleView!=null){
                titleView.addView(this.titleView);
                titleView.setVisibility(View.VISIBLE);
                title_tv.setVisibility(View.GONE);
            }else if (title != null) {
                title_tv.setText(title);
                title_tv.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setVisibility(View.GONE);
                title_tv.setVisibility(View.GONE);
            }
            // The message follows the same order: a custom view replaces the text view, text fills
            // the layout's message view, and with neither the whole message area is hidden.
            if(this.messageView!=null){
                messageView.addView(this.messageView);
                message_tv.setVisibility(View.GONE);
            }else if (message != null) {
                    message_tv.setText(message);
            }else{
                messageView.setVisibility(View.GONE);
            }
            positiveButton_btn.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read when the button is tapped, and it receives the dialog
                    // so it can dismiss it.
                    positiveButtonClickListener.onClick(dialog,
                            DialogInterface.BUTTON_POSITIVE);
                }
            });
            negativeButton_btn
            .setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    negativeButtonClickListener.onClick(dialog,
                            DialogInterface.BUTTON_NEGATIVE);
                }
            });
            // Which buttons show depends on which texts are set. With both texts set, both buttons
            // show. With one, the other button and the divider are hidden. With none, the whole
            // button bar is hidden.
            if (positiveButtonText != null && negativeButtonText != null) {
                positiveButton_btn.setText(positiveButtonText);
                negativeButton_btn.setText(negativeButtonText);
            } else {
                if (positiveButtonText != null
                        && negativeButtonText == null) {
                    positiveButton_btn.setText(positiveButtonText);
                    negativeButton_btn.setVisibility(View.GONE);
                    centre_line.setVisibility(View.GONE);
                } else if (positiveButtonText == null
                        && negativeButtonText != null) {
                    negativeButton_btn.setText(negativeButtonText);
                    positiveButton_btn.setVisibility(View.GONE);
                    centre_line.setVisibility(View.GONE);
                }else{
                    bottom_buttons.setVisibility(View.GONE);
                }
            }
            dialog.setContentView(layout);
            Window window = dialog.getWindow();
            WindowManager.LayoutParams layoutParams=window.getAttributes();
            // On a screen 1080 pixels wide this gives 918 pixels; the height follows the content.
            layoutParams.width =(int)(ScreenTools.instance().getScreenWidth()*0.85);
            layoutParams.height=WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
            return dialog;
        }
    }
}
