/*
 * Pairs a County with a distance value in two public fields.
 */
package com.bralaria.scanner.bean;

import com.radioreference.model.County;

public class CountyDistance {

    public County county;
    public double distance;
}
