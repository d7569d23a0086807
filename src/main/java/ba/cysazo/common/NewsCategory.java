/*
 * Ties each news section constant to a fixed integer id, read back through getId.
 */
package ba.cysazo.common;

public enum NewsCategory {

    VIJESTI(26),
    JA_TAKO_MISLIM(76),
    SPORT(27),
    AUTO_MOTO(67),
    TEHNOLOGIJA(32),
    HRANA_I_ZDRAVLJE(80),
    EX_YU(75),
    MAGAZIN(28),
    OGLASI(64);

    private int id;

    NewsCategory(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
