/*
 * Endless iterator over an arithmetic sequence: start 0 and increment 0.5 yield 0.0, 0.5, 1.0, and
 * so on. hasNext is always true, so callers must bound the loop, and remove is unsupported.
 */
package com.telmezo.gcanalyzer.gcparser;

import java.util.Iterator;

public class NumberIterator implements Iterator<Double>
{
    public NumberIterator(double start, double increment)
    {
        _cur = start;
        _inc = increment;
    }

    public boolean hasNext() { return true; }

    public Double next()
    {
        Double value = new Double(_cur);
        _cur += _inc;
        return value;
    }

    public void remove() { throw new UnsupportedOperationException(); }

    private double _cur;
    private double _inc;
}
