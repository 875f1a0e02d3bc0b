package com.garvedor.crapps.fragments.viewFragments;

import android.app.Activity;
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

    MyInputWatcher iBill;
    MyInputWatcher iPercentage;

    private String title;
    private String color;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        title = this.getArguments().getString("title");
        color = this.getArguments().getString("color");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.tip_calculator_fragment, container, false);

        bill = (EditText) v.findViewById(R.id.tip_calc_bill);
        percentage = (EditText) v.findViewById(R.id.tip_calc_percentage);
        tip = (TextView) v.findViewById(R.id.tip_calc_tip);
        total = (TextView) v.findViewById(R.id.tip_calc_total);

        iBill = new MyInputWatcher();
        iPercentage = new MyInputWatcher();

        bill.addTextChangedListener(iBill);
        percentage.addTextChangedListener(iPercentage);

        // Starts with a usual percentage; the results stay empty until a bill amount is typed.
        percentage.setText("15");

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        // Set screen name.
        ((MainApplication) getActivity().getApplication()).sendScreenName("TipCalculatorFragment");

        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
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
     * Reads a non-negative amount; a comma is taken as the decimal separator. Empty, unparsable,
     * negative or infinite text throws NumberFormatException.
     */
    private double parseAmount(EditText et) {
        double value = Double.parseDouble(et.getText().toString().trim().replace(',', '.'));
        if (value < 0 || Double.isNaN(value) || Double.isInfinite(value)) {
            throw new NumberFormatException(et.getText().toString());
        }
        return value;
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
         * Rounds half up to the given number of decimal places, keeping trailing zeros.
         */
        public BigDecimal round(double value, int places) {
            if (places < 0) throw new IllegalArgumentException();

            // valueOf takes the shortest decimal form of the double, so 1.005 rounds to 1.01.
            BigDecimal bd = BigDecimal.valueOf(value);
            return bd.setScale(places, RoundingMode.HALF_UP);
        }
    }

}
