/*
 * A single constant, AMM, whose code is its own enum name.
 */
package obvatia.bl.customer;

public enum CustomerCode {
    AMM;

    public String getCode() {
        return name();
    }
}
