package obvatia.bl;

/** Licensed modules, by their code in the MODULE table. */
public enum ABSModules {
    UNFCUSTOM,
    AMMCUSTOM
}
