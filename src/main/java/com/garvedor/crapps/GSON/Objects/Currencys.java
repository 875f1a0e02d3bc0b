/*
 * Gson target for a currency array of abbr and exchange_rate pairs; a missing exchange_rate reads
 * as 0.0 and a missing array leaves currency null.
 */
package com.garvedor.crapps.GSON.Objects;

import java.util.List;

public class Currencys {

    List<Currency> currency;

    public List<Currency> getCurrency() {
        return currency;
    }

    public static class Currency {

        private String abbr;
        private double exchange_rate;

        public String getAbbr() {
            return abbr;
        }

        public double getExchange_rate() {
            return exchange_rate;
        }
    }
}
