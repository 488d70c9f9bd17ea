/**
 * Two shared RGB colour tables: eight entries in colorsPrimary, nine in colorsSecondary.
 */
public interface Palette {

    int[] colorsPrimary = {
            0x4775, 0x68a6cf, 0x9d3648, 0xfd97a9, 0xa29008, 0xc9bd62, 0x10776d, 0x5dc4ba
    };

    int[] colorsSecondary = {
            0xadf2, 0xa8e1f8, 0xed1c24, 0xffa78c, 0xff9900, 0xfffcd5, 0x3cb878, 0xbdf2b6, 0x000000
    };

}
