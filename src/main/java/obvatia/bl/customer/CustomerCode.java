package obvatia.bl.customer;

/** Companies whose short name selects their own way of working. */
public enum CustomerCode {
    AMM;

    public String getCode() {
        return name();
    }
}
