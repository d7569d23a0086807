/*
 * Ties each radio section constant to a fixed integer id via getId. Several ids match
 * NewsCategory, for example VIJESTI and SPORT.
 */
package ba.cysazo.common;

public enum RadioCategory {

    VIJESTI(26),
    SVIJET(34),
    REPUBLIKA_SRPSKA(66),
    REGION(33),
    SPORT(27),
    MAGAZIN(28),
    AUTOMOTO(67),
    TEHNLOGIJA(32),
    HRANAIZDRAVLJE(80),
    EX_YU(75),
    OGLASI(64);

    private int id;

    RadioCategory(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
