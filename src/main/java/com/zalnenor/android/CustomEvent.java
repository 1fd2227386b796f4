package com.zalnenor.android;

import com.zalnenor.android.util.Preconditions;

import java.util.Currency;

/**
 * Wraps info for custom event reporting.
 */
public final class CustomEvent {
    /**
     * Immutable. Events built without revenue keep currency null and revenue 0.
     */
    private final String label;
    private final String currency;
    private final long revenue;

    /**
     * Initialize CustomEvent with label and without any revenue.
     *
     * @param label the label of this event, must not be null, empty or longer than 256 characters
     * @throws IllegalArgumentException if given label is invalid
     */
    public CustomEvent(final String label) {
        // Checks run in the order null, empty, length. A 256-character label passes and a
        // 257-character label throws.
        this.label = Preconditions.checkNotNull(label);
        if (this.label.isEmpty()) {
            throw new IllegalArgumentException("label is empty");
        }
        if (this.label.length() > 256) {
            throw new IllegalArgumentException("label is longer than 256 characters");
        }
        this.revenue = 0;
        this.currency = null;
    }

    /**
     * Initialize CustomEvent with label, revenue and currency.
     *
     * @param label    the label of this event, must not be null, empty or longer than 256 characters
     * @param revenue  the revenue of this event
     * @param currency the ISO 4217 currency code for revenue of this event, must not be null
     * @throws IllegalArgumentException if given data is invalid
     */
    public CustomEvent(final String label, final long revenue, final String currency) {
        this.label = Preconditions.checkNotNull(label);
        if (this.label.isEmpty()) {
            throw new IllegalArgumentException("label is empty");
        }
        if (this.label.length() > 256) {
            throw new IllegalArgumentException("label is longer than 256 characters");
        }
        // Revenue accepts any long, including zero and negative values.
        this.revenue = revenue;
        // Currency.getInstance throws NullPointerException for null and IllegalArgumentException
        // for an unknown code. The stored value is the code of the resolved instance.
        this.currency = Currency.getInstance(currency).getCurrencyCode();
    }

    /**
     * Returns the currency for revenue of this event.
     */
    public final String getCurrency() {
        return currency;
    }

    /**
     * Returns the label of this event.
     */
    public final String getLabel() {
        return label;
    }

    /**
     * Returns the revenue of this event.
     */
    public final long getRevenue() {
        return revenue;
    }
}
