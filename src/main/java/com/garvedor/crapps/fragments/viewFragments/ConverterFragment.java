/*
 * A five-currency converter screen: editing any of the ANG, USD, EUR, GBP or CAD fields recomputes
 * the other four through USD as the pivot. Rates come from MainActivity's offline collection or,
 * when none are cached there, from a Volley/Gson request whose result is stored back into that
 * collection. loadCurrencys copies the rates into the r* fields, and each field's watcher converts
 * its text to USD and writes rounded results into the other fields. Around those writes the
 * watcher detaches and reattaches the other fields' watchers, so only the user's own edit spreads.
 * A rate that is still null throws a NullPointerException when it is unboxed; onTextChanged
 * catches it, restores every watcher and requests the rates again.
 */
package com.garvedor.crapps.fragments.viewFragments;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.volley.Response;
import com.garvedor.crapps.GSON.GsonRequest;
import com.garvedor.crapps.GSON.Objects.Currencys;
import com.garvedor.crapps.GSON.VolleyHelper;
import com.garvedor.crapps.MainActivity;
import com.garvedor.crapps.MainApplication;
import com.garvedor.crapps.R;
import com.garvedor.crapps.fragments.BaseFragment;
import com.garvedor.crapps.helpers.Values;
import com.garvedor.crapps.webservice.ApiController;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class ConverterFragment extends BaseFragment {

    /**
     * The five input fields, bound in onCreateView. A change in any one of them can write to the
     * other four.
     */
    EditText ANG;
    EditText USD;
    EditText EUR;
    EditText GBP;
    EditText CAD;

    /**
     * One watcher per field, kept in fields so the same instance can be removed and added again
     * around programmatic writes. removeTextChangedListener only detaches the exact instance that
     * was added.
     */
    MyInputWatcher iANG;
    MyInputWatcher iUSD;
    MyInputWatcher iEUR;
    MyInputWatcher iGBP;
    MyInputWatcher iCAD;

    /**
     * Units of each currency per one USD. They are boxed so they stay null until loadCurrencys
     * sets them, and that null is what sends an edit into the NullPointerException path.
     */
    Double rANG;
    Double rUSD;
    Double rEUR;
    Double rGBP;
    Double rCAD;

    /**
     * Last rounded values written into the other fields. The field being edited keeps its typed
     * text and is never rewritten, so its own v* value is not updated on that edit.
     */
    Double vANG;
    Double vUSD;
    Double vEUR;
    Double vGBP;
    Double vCAD;



    private String TAG = "ConverterFragment";

    /**
     * Rate list in use, from the offline collection or the network response. It stays null until
     * one of them supplies it.
     */
    private Currencys currencys;
    private ApiController api = new ApiController(getActivity());

    /**
     * Rates are requested before the arguments are read. The host must be a MainActivity for the
     * casts below, and the fragment needs an arguments bundle, or getArguments() here throws.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RequestRates();

        // Missing keys leave title and color null, and getName and getColor then return null.
        title = this.getArguments().getString("title");
        color = this.getArguments().getString("color");
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With attachToRoot false, the container only supplies layout parameters; the returned
        // view is attached by the framework.
        View v = inflater.inflate(R.layout.converter_fragment, container, false);


        ANG = (EditText) v.findViewById(R.id.ANG);
        USD = (EditText) v.findViewById(R.id.USD);
        EUR = (EditText) v.findViewById(R.id.EUR);
        GBP = (EditText) v.findViewById(R.id.GBP);
        CAD = (EditText) v.findViewById(R.id.CAD);

        // Each watcher holds its own field so onTextChanged can switch on that field's id.
        iANG = new MyInputWatcher(ANG);
        iUSD = new MyInputWatcher(USD);
        iEUR = new MyInputWatcher(EUR);
        iGBP = new MyInputWatcher(GBP);
        iCAD = new MyInputWatcher(CAD);


        ANG.addTextChangedListener(iANG);
        USD.addTextChangedListener(iUSD);
        EUR.addTextChangedListener(iEUR);
        GBP.addTextChangedListener(iGBP);
        CAD.addTextChangedListener(iCAD);

        // This runs after every watcher is attached, so it fires the USD watcher. With rates
        // loaded, that fills the other fields for 1 USD; without them, it takes the
        // NullPointerException path, which requests the rates again.
        USD.setText("1");

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * The screen name is sent on every resume, before the superclass call. The cast requires the
     * application object to be a MainApplication.
     */
    @Override
    public void onResume() {
        // Set screen name.
        ((MainApplication) getActivity().getApplication()).sendScreenName("ConverterFragment");

        super.onResume();
    }

    /**
     * This and the remaining lifecycle overrides only call the superclass; no watcher or pending
     * request is touched in them.
     */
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

    /**
     * Both are set from the arguments in onCreate and are null before that.
     */
    private String title;
    private String color;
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
     * Always reports false. goBack below has an empty body, so a back request changes nothing on
     * this screen.
     */
    public Boolean isStackEmpty() {
        return false;
    }

    public void goBack(){

    }

    /**
     * The cached list is tried first. A detached fragment, a missing collection or a null cached
     * list throws a NullPointerException that is swallowed here, leaving currencys null so the
     * network branch runs.
     */
    private void RequestRates() {
        try {
            currencys = ((MainActivity) getActivity()).getOfflineCollection().getCurrencys();
            loadCurrencys();
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }

        if (currencys == null) {
            // The URL carries the object id from the Values singleton, and the response body is
            // parsed into a Currencys instance.
            GsonRequest<Currencys> itemsGsonRequest = new GsonRequest<>(
                    ApiController.BASE_API + "?action=getCurrency&android=1&object_id=" + Values.getInstance().getObjectId(),
                    Currencys.class,
                    null,
                    new Response.Listener<Currencys>() {
                        @Override
                        public void onResponse(Currencys list) {
                            // The response can arrive after the fragment has left its activity.
                            // Returning here skips the cast, the caching and the field update.
                            if (getActivity() == null) return;
                            // The result is cached in the offline collection so later calls skip
                            // the network. Rewriting USD fires its watcher, which fills the other
                            // fields and reattaches their watchers.
                            currencys = list;
                            ((MainActivity) getActivity()).getOfflineCollection().setCurrencys(list);
                            loadCurrencys();
                            USD.setText(USD.getText().toString());
                        }
                    }
            );
            // Add the request to the queue
            VolleyHelper.getInstance(MainActivity.getContext()).addToRequestQueue(itemsGsonRequest);
        }

    }

    /**
     * Abbreviations are matched case-insensitively and unknown ones are ignored. If a code appears
     * twice, the later entry wins. A currency absent from the list keeps its previous rate, which
     * is null if none was ever loaded. A null list or a null abbreviation throws a
     * NullPointerException.
     */
    private void loadCurrencys(){
        for (int i = 0; i < currencys.getCurrency().size(); i++) {
            Currencys.Currency curr = currencys.getCurrency().get(i);
            if (curr.getAbbr().equalsIgnoreCase("ANG")){
                rANG = curr.getExchange_rate();
            } else if (curr.getAbbr().equalsIgnoreCase("CAD")){
                rCAD = curr.getExchange_rate();
            } else if (curr.getAbbr().equalsIgnoreCase("EUR")){
                rEUR = curr.getExchange_rate();
            } else if (curr.getAbbr().equalsIgnoreCase("USD")){
                rUSD = curr.getExchange_rate();
            }else if (curr.getAbbr().equalsIgnoreCase("GBP")){
                rGBP = curr.getExchange_rate();
            }
        }
    }

    /**
     * Dividing by the per-USD rate gives the amount in USD. For example, with rEUR = 0.9, an input
     * of 9 EUR becomes 10 USD. A null rate throws on unboxing. An unrecognised code returns null,
     * which throws as soon as the caller unboxes it into a double.
     */
    private Double CalcUSD(Double value, String currency){
        if (currency.equalsIgnoreCase("ANG")){
            return value / rANG;
        } else if (currency.equalsIgnoreCase("USD")){
            return value;
        } else if (currency.equalsIgnoreCase("EUR")){
            return value / rEUR;
        } else if (currency.equalsIgnoreCase("GBP")){
            return value / rGBP;
        } else if (currency.equalsIgnoreCase("CAD")){
            return value / rCAD;
        }

        return null;

    }

    /**
     * Inner, not static, so it reads and writes the fragment's fields, rates and other watchers
     * directly.
     */
    class MyInputWatcher implements TextWatcher {
        private EditText et;

        private MyInputWatcher(EditText editText) {
            et = editText;
        }
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            try {
                // The edited field's id picks the case. Each case converts the typed amount to USD
                // and derives every other field from that one USD amount.
                switch (et.getId()) {
                    case R.id.ANG:
                        double angInUSD;
                        try {
                            // parseDouble throws NumberFormatException for text such as "", "-" or
                            // ".", so clearing the field or starting a sign or decimal goes to the
                            // clearing branch.
                            angInUSD = CalcUSD(Double.parseDouble(s.toString()), "ANG");

                            // Without this, writing EUR would fire EUR's watcher, which would then
                            // rewrite ANG from the rounded EUR value and overwrite what the user
                            // is typing.
                            EUR.removeTextChangedListener(iEUR);
                            GBP.removeTextChangedListener(iGBP);
                            CAD.removeTextChangedListener(iCAD);
                            USD.removeTextChangedListener(iUSD);

                            // With rANG = 1.79, rEUR = 0.9 and 10 typed in ANG: 10 / 1.79 =
                            // 5.586592… USD. EUR becomes 0.9 × 5.586592 = 5.027933, rounded to
                            // 5.03, and USD becomes 5.59. Every result uses the unrounded USD
                            // amount, so rounding does not build up from field to field.
                            vEUR = round(rEUR * angInUSD, 2);
                            vGBP = round(rGBP * angInUSD, 2);
                            vCAD = round(rCAD * angInUSD, 2);
                            vUSD = round(angInUSD, 2);

                            // String concatenation uses Double.toString, so 5.0 shows as "5.0",
                            // and values of 10^7 or more appear in E notation, which parseDouble
                            // reads back.
                            EUR.setText("" + vEUR );
                            GBP.setText("" + vGBP);
                            CAD.setText("" + vCAD);
                            USD.setText("" + vUSD);

                            USD.addTextChangedListener(iUSD);
                            EUR.addTextChangedListener(iEUR);
                            GBP.addTextChangedListener(iGBP);
                            CAD.addTextChangedListener(iCAD);
                        } catch (NumberFormatException ex) {
                            EUR.removeTextChangedListener(iEUR);
                            GBP.removeTextChangedListener(iGBP);
                            CAD.removeTextChangedListener(iCAD);
                            USD.removeTextChangedListener(iUSD);

                            EUR.setText("");
                            GBP.setText("");
                            CAD.setText("");
                            USD.setText("");

                            USD.addTextChangedListener(iUSD);
                            EUR.addTextChangedListener(iEUR);
                            GBP.addTextChangedListener(iGBP);
                            CAD.addTextChangedListener(iCAD);
                        }

                        break;
                    case R.id.USD:
                        double usdAmount;
                        try {
                            // CalcUSD returns a USD amount unchanged, so no rate is read at this
                            // step. The first null rate shows up below, after the watchers are
                            // already detached, and the outer catch reattaches them.
                            usdAmount = CalcUSD(Double.parseDouble(s.toString()), "USD");

                            EUR.removeTextChangedListener(iEUR);
                            GBP.removeTextChangedListener(iGBP);
                            CAD.removeTextChangedListener(iCAD);
                            ANG.removeTextChangedListener(iANG);

                            // With rANG = 1.79 and the initial "1" set in onCreateView, ANG shows
                            // 1.79.
                            vANG = round(rANG * usdAmount, 2);
                            vEUR = round(rEUR * usdAmount, 2);
                            vGBP = round(rGBP * usdAmount, 2);
                            vCAD = round(rCAD * usdAmount, 2);

                            ANG.setText("" + vANG);
                            EUR.setText("" + vEUR );
                            GBP.setText("" + vGBP);
                            CAD.setText("" + vCAD);

                            ANG.addTextChangedListener(iANG);
                            EUR.addTextChangedListener(iEUR);
                            GBP.addTextChangedListener(iGBP);
                            CAD.addTextChangedListener(iCAD);
                        } catch (NumberFormatException ex) {
                            EUR.removeTextChangedListener(iEUR);
                            GBP.removeTextChangedListener(iGBP);
                            CAD.removeTextChangedListener(iCAD);
                            ANG.removeTextChangedListener(iANG);

                            ANG.setText("");
                            EUR.setText("");
                            GBP.setText("");
                            CAD.setText("");

                            ANG.addTextChangedListener(iANG);
                            EUR.addTextChangedListener(iEUR);
                            GBP.addTextChangedListener(iGBP);
                            CAD.addTextChangedListener(iCAD);
                        }

                        break;
                    case R.id.EUR:
                        double eurInUSD;
                        try {
                            // Here the conversion runs before any watcher is detached, so a null
                            // rEUR throws with all watchers still in place.
                            eurInUSD = CalcUSD(Double.parseDouble(s.toString()), "EUR");
                            ANG.removeTextChangedListener(iANG);
                            GBP.removeTextChangedListener(iGBP);
                            CAD.removeTextChangedListener(iCAD);
                            USD.removeTextChangedListener(iUSD);

                            vANG = round(rANG * eurInUSD, 2);
                            vGBP = round(rGBP * eurInUSD, 2);
                            vCAD = round(rCAD * eurInUSD, 2);
                            vUSD = round(eurInUSD, 2);

                            ANG.setText("" + vANG);
                            GBP.setText("" + vGBP);
                            CAD.setText("" + vCAD);
                            USD.setText("" + vUSD);

                            ANG.addTextChangedListener(iANG);
                            USD.addTextChangedListener(iUSD);
                            GBP.addTextChangedListener(iGBP);
                            CAD.addTextChangedListener(iCAD);
                        } catch (NumberFormatException ex) {
                            ANG.removeTextChangedListener(iANG);
                            GBP.removeTextChangedListener(iGBP);
                            CAD.removeTextChangedListener(iCAD);
                            USD.removeTextChangedListener(iUSD);

                            ANG.setText("");
                            GBP.setText("");
                            CAD.setText("");
                            USD.setText("");

                            ANG.addTextChangedListener(iANG);
                            USD.addTextChangedListener(iUSD);
                            GBP.addTextChangedListener(iGBP);
                            CAD.addTextChangedListener(iCAD);
                        }

                        break;
                    case R.id.GBP:
                        double gbpInUSD;
                        try {
                            gbpInUSD = CalcUSD(Double.parseDouble(s.toString()), "GBP");

                            EUR.removeTextChangedListener(iEUR);
                            ANG.removeTextChangedListener(iANG);
                            CAD.removeTextChangedListener(iCAD);
                            USD.removeTextChangedListener(iUSD);

                            // Same pattern as the other cases: for example, with rGBP = 0.8,
                            // typing 8 in GBP gives 10 USD and ANG 17.9 at rANG = 1.79.
                            vANG = round(rANG * gbpInUSD, 2);
                            vEUR = round(rEUR * gbpInUSD, 2);
                            vCAD = round(rCAD * gbpInUSD, 2);
                            vUSD = round(gbpInUSD, 2);

                            ANG.setText("" + vANG);
                            EUR.setText("" + vEUR);
                            CAD.setText("" + vCAD);
                            USD.setText("" + vUSD);

                            ANG.addTextChangedListener(iANG);
                            USD.addTextChangedListener(iUSD);
                            EUR.addTextChangedListener(iEUR);
                            CAD.addTextChangedListener(iCAD);
                        } catch (NumberFormatException ex) {
                            EUR.removeTextChangedListener(iEUR);
                            ANG.removeTextChangedListener(iANG);
                            CAD.removeTextChangedListener(iCAD);
                            USD.removeTextChangedListener(iUSD);

                            ANG.setText("");
                            EUR.setText("");
                            CAD.setText("");
                            USD.setText("");

                            ANG.addTextChangedListener(iANG);
                            USD.addTextChangedListener(iUSD);
                            EUR.addTextChangedListener(iEUR);
                            CAD.addTextChangedListener(iCAD);
                        }

                        break;
                    case R.id.CAD:
                        double cadInUSD;
                        try {
                            cadInUSD = CalcUSD(Double.parseDouble(s.toString()), "CAD");

                            EUR.removeTextChangedListener(iEUR);
                            GBP.removeTextChangedListener(iGBP);
                            ANG.removeTextChangedListener(iANG);
                            USD.removeTextChangedListener(iUSD);

                            // CAD is the source here, so CAD's watcher stays attached while the
                            // other four fields are written.
                            vANG = round(rANG * cadInUSD, 2);
                            vEUR = round(rEUR * cadInUSD, 2);
                            vGBP = round(rGBP * cadInUSD, 2);
                            vUSD = round(cadInUSD, 2);

                            ANG.setText("" + vANG);
                            EUR.setText("" + vEUR);
                            GBP.setText("" + vGBP);
                            USD.setText("" + vUSD);

                            ANG.addTextChangedListener(iANG);
                            USD.addTextChangedListener(iUSD);
                            EUR.addTextChangedListener(iEUR);
                            GBP.addTextChangedListener(iGBP);
                        } catch (NumberFormatException ex) {
                            EUR.removeTextChangedListener(iEUR);
                            GBP.removeTextChangedListener(iGBP);
                            ANG.removeTextChangedListener(iANG);
                            USD.removeTextChangedListener(iUSD);

                            ANG.setText("");
                            EUR.setText("");
                            GBP.setText("");
                            USD.setText("");

                            ANG.addTextChangedListener(iANG);
                            USD.addTextChangedListener(iUSD);
                            EUR.addTextChangedListener(iEUR);
                            GBP.addTextChangedListener(iGBP);
                        }

                        break;
                }
            } catch (NullPointerException nex){
                // rates not loaded yet: put back the watchers the case above took off, then
                // request them again
                ANG.removeTextChangedListener(iANG);
                USD.removeTextChangedListener(iUSD);
                EUR.removeTextChangedListener(iEUR);
                GBP.removeTextChangedListener(iGBP);
                CAD.removeTextChangedListener(iCAD);
                // Removing first keeps each watcher registered only once. Adding a watcher that
                // was never taken off would register it twice, so it would fire twice on each
                // later change.
                ANG.addTextChangedListener(iANG);
                USD.addTextChangedListener(iUSD);
                EUR.addTextChangedListener(iEUR);
                GBP.addTextChangedListener(iGBP);
                CAD.addTextChangedListener(iCAD);
                // While no rates are cached, each edit in this state requests them again.
                RequestRates();
            }

        }
        public void afterTextChanged(Editable s) {
        }
        /**
         * new BigDecimal(double) keeps the exact binary value, so a value stored just below a tie
         * rounds down; for example, 2.675 becomes 2.67. HALF_UP only rounds true ties away from
         * zero. Negative places are rejected before any scaling, and the result is converted back
         * to the nearest double.
         */
        public Double round(double value, int places) {
            if (places < 0) throw new IllegalArgumentException();

            BigDecimal bd = new BigDecimal(value);
            bd = bd.setScale(places, RoundingMode.HALF_UP);
            return bd.doubleValue();
        }
    }

}
