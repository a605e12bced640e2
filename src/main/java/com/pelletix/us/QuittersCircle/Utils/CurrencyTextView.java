/*
 * Compound view that shows a money amount as a currency label, a whole part and a two-character
 * fractional part, each in its own TextView from the currency_textview layout. Instances inflated
 * from XML take the label and a shared colour from attributes and start with placeholder amounts.
 * The code-only constructor just inflates the layout. setAmount then splits a decimal string
 * across the whole and fraction views.
 */
package com.pelletix.us.QuittersCircle.Utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelletix.us.QuittersCircle.R;

public class CurrencyTextView extends LinearLayout {
    private TextView wholeText;
    private TextView decimalText;

    /**
     * Inflates without attributes, so the label, the amounts and the colours keep whatever the
     * layout itself defines.
     */
    public CurrencyTextView(Context context) {
        super(context);
        initViews();
    }

    public CurrencyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public CurrencyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs);
    }

    private void initViews() {
        View v = inflate(getContext(), R.layout.currency_textview, this);

        wholeText = (TextView) v.findViewById(R.id.whole);
        decimalText = (TextView) v.findViewById(R.id.decimal);
    }

    /**
     * Reads styleable index 0 as the currency label and index 2 as one colour applied to all three
     * views, defaulting to white; index 1 is not read here.
     */
    private void initAttributes(AttributeSet attrs){
        View rootView = inflate(getContext(), R.layout.currency_textview, this);

        wholeText = (TextView) rootView.findViewById(R.id.whole);
        decimalText = (TextView) rootView.findViewById(R.id.decimal);
        TextView currencyText = (TextView) rootView.findViewById(R.id.currency);

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CurrencyTextView);
        wholeText.setText(R.string.zero_qp_dashboard_text);
        decimalText.setText(R.string.double_zero_qp_dashboard_text);
        currencyText.setText(a.getString(0));
        wholeText.setTextColor(a.getColor(2, ContextCompat.getColor(getContext(), R.color.white)));
        decimalText.setTextColor(a.getColor(2, ContextCompat.getColor(getContext(), R.color.white)));
        currencyText.setTextColor(a.getColor(2, ContextCompat.getColor(getContext(), R.color.white)));
        a.recycle();
    }

    /**
     * Pads or cuts the fraction to two characters. "12.5" shows 12 and 5 followed by the
     * zero_qp_dashboard_text string. "12.345" shows 12 and 34, truncated rather than rounded. "12"
     * shows 12 and the double-zero string.
     */
    public void setAmount(String amount) {
        if(amount.contains(".")) {
            // split takes a regex, so the dot is escaped to match a literal dot; with several
            // dots, only the first two parts are used.
            String []currencyValues = amount.split("\\.");
            wholeText.setText(currencyValues[0]);

            if(currencyValues[1].length() == 1) {
                currencyValues[1] = currencyValues[1].concat(getContext().getString(R.string.zero_qp_dashboard_text));
            } else if (currencyValues[1].length() > 2) {
                currencyValues[1] = currencyValues[1].substring(0,2);
            }

            decimalText.setText(currencyValues[1]);
        } else {
            wholeText.setText(amount);
            decimalText.setText(getContext().getString(R.string.double_zero_qp_dashboard_text));
        }
    }
}
