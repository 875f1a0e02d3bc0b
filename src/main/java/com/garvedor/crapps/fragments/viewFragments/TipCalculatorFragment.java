package com.garvedor.crapps.fragments.viewFragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garvedor.crapps.MainApplication;
import com.garvedor.crapps.R;
import com.garvedor.crapps.fragments.BaseFragment;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * A bill amount and a tip percentage give the tip and the total, recomputed on every edit of
 * either field.
 */
public class TipCalculatorFragment extends BaseFragment {

    EditText bill;
    EditText percentage;
    TextView tip;
    TextView total;

    private String title;
    private String color;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        title = this.getArguments().getString("title");
        color = this.getArguments().getString("color");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.tip_calculator_fragment, container, false);

        bill = (EditText) v.findViewById(R.id.tip_calc_bill);
        percentage = (EditText) v.findViewById(R.id.tip_calc_percentage);
        tip = (TextView) v.findViewById(R.id.tip_calc_tip);
        total = (TextView) v.findViewById(R.id.tip_calc_total);

        MyInputWatcher watcher = new MyInputWatcher();
        bill.addTextChangedListener(watcher);
        percentage.addTextChangedListener(watcher);

        // Starts with a usual percentage; the results stay empty until a bill amount is typed.
        percentage.setText("15");

        return v;
    }

    @Override
    public void onResume() {
        // Set screen name.
        ((MainApplication) getActivity().getApplication()).sendScreenName("TipCalculatorFragment");

        super.onResume();
    }

    @Override
    public String getName() {
        return title;
    }

    @Override
    public String getColor() {
        return color;
    }

    @Override
    public boolean needShowTitle() {
        return false;
    }

    /**
     * Reads an amount; a comma, which the number keyboard offers in some locales, is taken as the
     * decimal separator. Empty or unparsable text throws NumberFormatException.
     */
    private double parseAmount(EditText et) {
        return Double.parseDouble(et.getText().toString().replace(',', '.'));
    }

    /**
     * Both input fields share one calculation. The results are plain TextViews, so no watcher has
     * to be detached while they are rewritten.
     */
    class MyInputWatcher implements TextWatcher {

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        /**
         * Bad input in either field clears the tip and the total.
         */
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            try {
                double amount = parseAmount(bill);
                double percent = parseAmount(percentage);

                // With 40.00 and 15 %, the tip is 6.00 and the total 46.00.
                BigDecimal vTip = round(amount * percent / 100.0, 2);
                BigDecimal vTotal = round(amount, 2).add(vTip);

                tip.setText(vTip.toPlainString());
                total.setText(vTotal.toPlainString());
            } catch (NumberFormatException ex) {
                tip.setText("");
                total.setText("");
            }
        }

        public void afterTextChanged(Editable s) {
        }

        /**
         * Rounds half up to the given number of decimal places, keeping trailing zeros. An
         * infinite value, as from a very long number, throws NumberFormatException.
         */
        public BigDecimal round(double value, int places) {
            // valueOf takes the shortest decimal form of the double, so 1.005 rounds to 1.01.
            return BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP);
        }
    }

}
