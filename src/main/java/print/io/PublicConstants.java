/*
 * Product ids as they appear in the Id field of the server's product JSON.
 */
package print.io;

public class PublicConstants {

	public static class ProductIds {
		public static final int ACRYLIC_PRINTS = 101;
		public static final int FLEECE_BLANKETS = 102;
		public static final int WOVEN_BLANKETS = 103;
		public static final int SHOWER_CURTAINS = 104;
		/**
		 * The only id that ActivityProductDetails lets through to customizing.
		 */
		public static final int THROW_PILLOWS = 105;
		public static final int WOOD_PRINTS = 106;
		public static final int BEACH_BAGS = 107;
		public static final int THICK_PRINTS = 108;
		public static final int METAL_MAGNETS = 109;
		public static final int MAGNETGRAM = 110;
		public static final int COASTERS = 111;
	}
}
