/*
 * Holds int constants and int arrays for other code to reference by name; there are no methods and
 * no state besides these static final fields. The scalar fields are compile-time constants, so
 * their values are copied into calling code at compile time, and a changed value reaches a caller
 * only once that caller is recompiled. Many scalar fields share one value, so a value alone never
 * tells which field it came from. Each array is strictly ascending, and one value can appear in
 * several arrays at different positions.
 */
package app.resources.ids;

/**
 * Source-only annotation that silences warnings filed under the "JavaDoc" key for the undocumented
 * public fields; the compiled class is the same with or without it.
 */
@SuppressWarnings("JavaDoc")
public final class AttrIds {
	/**
	 * attrA, attrH, attrP, attrU and attrZ all equal 3, so two of them used as case labels in one
	 * switch fail to compile as duplicates.
	 */
	public final static int attrA = 0x00000003;

	/**
	 * attrA0 through attrI0 climb by one per letter from 0x74 (116) to 0x7c (124).
	 */
	public final static int attrA0 = 0x00000074;

	/**
	 * attrA1 through attrK1 likewise climb by one from 0x0c (12) to 0x16 (22).
	 */
	public final static int attrA1 = 0x0000000c;

	public final static int attrA2 = 0x00000005;

	public final static int attrB = 0x00000004;

	public final static int attrB0 = 0x00000075;

	public final static int attrB1 = 0x0000000d;

	/**
	 * The 2-suffixed values jump from attrA2 at 5 to 0x0a (10) here, then step by one to 0x0f (15)
	 * at attrG2.
	 */
	public final static int attrB2 = 0x0000000a;

	public final static int attrC = 0x00000005;

	public final static int attrC0 = 0x00000076;

	public final static int attrC1 = 0x0000000e;

	public final static int attrC2 = 0x0000000b;

	public final static int attrD0 = 0x00000077;

	public final static int attrD1 = 0x0000000f;

	public final static int attrD2 = 0x0000000c;

	/**
	 * From here the unsuffixed values count 0 to 7 through attrL, repeating values that attrA to
	 * attrC already hold (3 to 5).
	 */
	public final static int attrE = 0x00000000;

	public final static int attrE0 = 0x00000078;

	public final static int attrE1 = 0x00000010;

	public final static int attrE2 = 0x0000000d;

	public final static int attrF = 0x00000001;

	public final static int attrF0 = 0x00000079;

	public final static int attrF1 = 0x00000011;

	public final static int attrF2 = 0x0000000e;

	public final static int attrG = 0x00000002;

	public final static int attrG0 = 0x0000007a;

	public final static int attrG1 = 0x00000012;

	public final static int attrG2 = 0x0000000f;

	public final static int attrH = 0x00000003;

	public final static int attrH0 = 0x0000007b;

	public final static int attrH1 = 0x00000013;

	public final static int attrI = 0x00000004;

	public final static int attrI0 = 0x0000007c;

	public final static int attrI1 = 0x00000014;

	/**
	 * The 2-suffixed values restart at 0 here and, skipping 1, climb to 0x12 (18) at attrZ2;
	 * restarts like this mean name order does not predict value order.
	 */
	public final static int attrI2 = 0x00000000;

	public final static int attrJ = 0x00000005;

	public final static int attrJ1 = 0x00000015;

	public final static int attrJ2 = 0x00000002;

	public final static int attrK = 0x00000006;

	/**
	 * The 0-suffixed values drop from 0x7c to 0 here; they count 1 to 3 from attrN0 to attrP0,
	 * restart at 0 with attrR0, and reach 8 at attrZ0.
	 */
	public final static int attrK0 = 0x00000000;

	public final static int attrK1 = 0x00000016;

	public final static int attrK2 = 0x00000003;

	public final static int attrL = 0x00000007;

	public final static int attrL2 = 0x00000004;

	public final static int attrM0 = 0x00000000;

	public final static int attrM1 = 0x00000001;

	public final static int attrM2 = 0x00000005;

	public final static int attrN = 0x00000001;

	public final static int attrN0 = 0x00000001;

	public final static int attrN1 = 0x00000005;

	public final static int attrN2 = 0x00000006;

	public final static int attrO = 0x00000002;

	public final static int attrO0 = 0x00000002;

	public final static int attrO1 = 0x00000007;

	public final static int attrO2 = 0x00000007;

	public final static int attrP = 0x00000003;

	public final static int attrP0 = 0x00000003;

	public final static int attrP1 = 0x00000008;

	public final static int attrP2 = 0x00000008;

	public final static int attrQ2 = 0x00000009;

	/**
	 * attrR, attrR0 and attrR1 are all 0, as are attrE, attrW and others, so a stored 0 matches
	 * every one of them.
	 */
	public final static int attrR = 0x00000000;

	public final static int attrR0 = 0x00000000;

	public final static int attrR1 = 0x00000000;

	public final static int attrR2 = 0x0000000a;

	public final static int attrS = 0x00000001;

	public final static int attrS0 = 0x00000001;

	public final static int attrS1 = 0x00000002;

	public final static int attrS2 = 0x0000000b;

	public final static int attrT = 0x00000002;

	public final static int attrT0 = 0x00000002;

	public final static int attrT2 = 0x0000000c;

	public final static int attrU = 0x00000003;

	public final static int attrU0 = 0x00000003;

	public final static int attrU1 = 0x00000000;

	public final static int attrU2 = 0x0000000d;

	public final static int attrV0 = 0x00000004;

	public final static int attrV1 = 0x00000001;

	public final static int attrV2 = 0x0000000e;

	public final static int attrW = 0x00000000;

	public final static int attrW0 = 0x00000005;

	public final static int attrW2 = 0x0000000f;

	public final static int attrX = 0x00000001;

	public final static int attrX0 = 0x00000006;

	public final static int attrX1 = 0x00000000;

	public final static int attrX2 = 0x00000010;

	public final static int attrY = 0x00000002;

	public final static int attrY0 = 0x00000007;

	public final static int attrY1 = 0x00000001;

	public final static int attrY2 = 0x00000011;

	public final static int attrZ = 0x00000003;

	public final static int attrZ0 = 0x00000008;

	public final static int attrZ1 = 0x00000002;

	public final static int attrZ2 = 0x00000012;

	public final static int attrSmallA0 = 0x00000004;

	public final static int attrSmallA2 = 0x00000003;

	/**
	 * The 3-suffixed values run from 0x13 (19) at attrSmallA3 to 0x1d (29) at attrSmallK3, then
	 * drop to 0 at attrSmallM3.
	 */
	public final static int attrSmallA3 = 0x00000013;

	public final static int attrSmallB = 0x00000000;

	public final static int attrSmallB0 = 0x00000005;

	public final static int attrSmallB1 = 0x00000000;

	public final static int attrSmallB2 = 0x00000004;

	public final static int attrSmallB3 = 0x00000014;

	public final static int attrSmallC = 0x00000001;

	public final static int attrSmallC0 = 0x00000006;

	public final static int attrSmallC1 = 0x00000003;

	public final static int attrSmallC2 = 0x00000005;

	public final static int attrSmallC3 = 0x00000015;

	public final static int attrSmallD = 0x00000002;

	public final static int attrSmallD2 = 0x00000006;

	public final static int attrSmallD3 = 0x00000016;

	public final static int attrSmallE = 0x00000003;

	public final static int attrSmallE0 = 0x00000001;

	public final static int attrSmallE1 = 0x00000000;

	public final static int attrSmallE2 = 0x00000007;

	public final static int attrSmallE3 = 0x00000017;

	public final static int attrSmallF = 0x00000007;

	public final static int attrSmallF0 = 0x00000002;

	public final static int attrSmallF1 = 0x00000001;

	public final static int attrSmallF2 = 0x00000008;

	public final static int attrSmallF3 = 0x00000018;

	/**
	 * attrSmallG and attrSmallG2 are both 9, just as attrSmallH and attrSmallH2 are both 0x0a
	 * (10).
	 */
	public final static int attrSmallG = 0x00000009;

	public final static int attrSmallG0 = 0x00000003;

	public final static int attrSmallG2 = 0x00000009;

	public final static int attrSmallG3 = 0x00000019;

	public final static int attrSmallH = 0x0000000a;

	public final static int attrSmallH0 = 0x00000004;

	public final static int attrSmallH1 = 0x00000000;

	public final static int attrSmallH2 = 0x0000000a;

	public final static int attrSmallH3 = 0x0000001a;

	public final static int attrSmallI = 0x0000000c;

	public final static int attrSmallI0 = 0x00000005;

	public final static int attrSmallI1 = 0x00000001;

	public final static int attrSmallI2 = 0x0000000b;

	public final static int attrSmallI3 = 0x0000001b;

	public final static int attrSmallJ = 0x0000000d;

	public final static int attrSmallJ0 = 0x00000006;

	public final static int attrSmallJ1 = 0x00000002;

	public final static int attrSmallJ2 = 0x0000000c;

	public final static int attrSmallJ3 = 0x0000001c;

	public final static int attrSmallK = 0x0000000e;

	public final static int attrSmallK0 = 0x00000007;

	public final static int attrSmallK1 = 0x00000003;

	public final static int attrSmallK2 = 0x0000000d;

	public final static int attrSmallK3 = 0x0000001d;

	public final static int attrSmallL = 0x0000000f;

	public final static int attrSmallL0 = 0x00000008;

	public final static int attrSmallL1 = 0x00000004;

	public final static int attrSmallL2 = 0x0000000e;

	/**
	 * The unsuffixed Small values climb with gaps: 0x0f (15) at attrSmallL, 0x11 (17) here, 0x14
	 * (20) at attrSmallN and 0x16 (22) at attrSmallO.
	 */
	public final static int attrSmallM = 0x00000011;

	public final static int attrSmallM0 = 0x00000009;

	public final static int attrSmallM1 = 0x00000005;

	public final static int attrSmallM2 = 0x0000000f;

	public final static int attrSmallM3 = 0x00000000;

	public final static int attrSmallN = 0x00000014;

	public final static int attrSmallN0 = 0x0000000a;

	public final static int attrSmallN2 = 0x00000010;

	public final static int attrSmallN3 = 0x00000004;

	public final static int attrSmallO = 0x00000016;

	public final static int attrSmallO0 = 0x0000000b;

	public final static int attrSmallO1 = 0x00000000;

	public final static int attrSmallP = 0x00000019;

	public final static int attrSmallP0 = 0x0000000c;

	public final static int attrSmallP1 = 0x00000001;

	public final static int attrSmallP2 = 0x00000000;

	public final static int attrSmallP3 = 0x00000000;

	public final static int attrSmallQ = 0x0000001a;

	public final static int attrSmallQ0 = 0x0000000d;

	public final static int attrSmallQ1 = 0x00000002;

	public final static int attrSmallQ2 = 0x00000001;

	public final static int attrSmallQ3 = 0x00000001;

	public final static int attrSmallR = 0x0000001b;

	public final static int attrSmallR0 = 0x0000000e;

	public final static int attrSmallR1 = 0x00000003;

	public final static int attrSmallR2 = 0x00000002;

	public final static int attrSmallR3 = 0x00000002;

	public final static int attrSmallS = 0x0000001c;

	public final static int attrSmallS0 = 0x00000011;

	public final static int attrSmallS1 = 0x00000004;

	public final static int attrSmallS2 = 0x00000003;

	public final static int attrSmallT0 = 0x00000012;

	public final static int attrSmallT1 = 0x00000005;

	public final static int attrSmallT2 = 0x00000004;

	public final static int attrSmallT3 = 0x00000000;

	/**
	 * attrSmallU, attrSmallW and attrSmallY are all 0 and attrSmallZ is 2, far below the 0x1c (28)
	 * of attrSmallS before them.
	 */
	public final static int attrSmallU = 0x00000000;

	public final static int attrSmallU1 = 0x00000006;

	public final static int attrSmallU3 = 0x00000001;

	public final static int attrSmallV0 = 0x00000000;

	public final static int attrSmallV1 = 0x00000007;

	public final static int attrSmallV2 = 0x00000000;

	public final static int attrSmallV3 = 0x00000002;

	public final static int attrSmallW = 0x00000000;

	public final static int attrSmallW0 = 0x00000001;

	public final static int attrSmallW1 = 0x00000008;

	public final static int attrSmallW2 = 0x00000001;

	/**
	 * After attrSmallW0 at 1, the 0-suffixed values jump to 0x54 (84), then to 0x72 (114) and 0x73
	 * (115) at attrSmallY0 and attrSmallZ0, just below attrA0's 0x74.
	 */
	public final static int attrSmallX0 = 0x00000054;

	public final static int attrSmallX1 = 0x00000009;

	public final static int attrSmallX2 = 0x00000002;

	public final static int attrSmallY = 0x00000000;

	public final static int attrSmallY0 = 0x00000072;

	public final static int attrSmallY1 = 0x0000000a;

	public final static int attrSmallY2 = 0x00000003;

	public final static int attrSmallZ = 0x00000002;

	public final static int attrSmallZ0 = 0x00000073;

	public final static int attrSmallZ1 = 0x0000000b;

	public final static int attrSmallZ2 = 0x00000004;

	/**
	 * 29 entries, so valid indexes are 0 to 28. 0x7f030281 sits at index 22 here but at 4 in
	 * styleableSmallO2 and at 17 in styleableH2, so an index is meaningful only within its own
	 * array. final fixes the array reference, not its elements, so a write to an element would be
	 * seen by every reader.
	 */
	public final static int[] styleableA = new int[] { 0x7f03003d,
			0x7f030044, 0x7f030045, 0x7f0300d3, 0x7f0300d4, 0x7f0300d5,
			0x7f0300d6, 0x7f0300d7, 0x7f0300d8, 0x7f0300fe, 0x7f03010e,
			0x7f03010f, 0x7f030127, 0x7f03017a, 0x7f030181, 0x7f030187,
			0x7f030188, 0x7f03018b, 0x7f030196, 0x7f0301a8, 0x7f030215,
			0x7f030256, 0x7f030281, 0x7f030288, 0x7f030289, 0x7f0302d6,
			0x7f0302d9, 0x7f030333, 0x7f03033d };

	/**
	 * One entry, 0x010100b3, which is also the first entry of styleableSmallA1.
	 */
	public final static int[] styleableT = new int[] { 0x010100b3 };

	public final static int[] styleableV = new int[] { 0x0101013f };

	/**
	 * 6 entries, all also present in styleableA except 0x7f0300ae.
	 */
	public final static int[] styleableX = new int[] { 0x7f03003d,
			0x7f030044, 0x7f0300ae, 0x7f03017a, 0x7f0302d9, 0x7f03033d };

	/**
	 * 8 entries, one starting 0x0101 and then seven starting 0x7f03; in every array that mixes the
	 * two, the 0x0101 entries come first, because the ascending order forces it.
	 */
	public final static int[] styleableD = new int[] { 0x010100f2,
			0x7f030073, 0x7f030074, 0x7f03020a, 0x7f03020b, 0x7f030252,
			0x7f0302b2, 0x7f0302b4 };

	public final static int[] styleableM = new int[] { 0x01010119,
			0x7f0302c1, 0x7f030331, 0x7f030332 };

	public final static int[] styleableQ = new int[] { 0x01010142,
			0x7f03032d, 0x7f03032e, 0x7f03032f };

	/**
	 * 7 entries, all starting 0x0101; its first, 0x01010034, also opens styleableSmallD0.
	 */
	public final static int[] styleableV2 = new int[] { 0x01010034,
			0x0101016d, 0x0101016e, 0x0101016f, 0x01010170, 0x01010392,
			0x01010393 };

	/**
	 * 21 entries, indexes 0 to 20; it contains all four 0x7f03 entries of styleableSmallU2.
	 */
	public final static int[] styleableSmallD0 = new int[] { 0x01010034,
			0x7f030037, 0x7f030038, 0x7f030039, 0x7f03003a, 0x7f03003b,
			0x7f030117, 0x7f030118, 0x7f030119, 0x7f03011a, 0x7f03011c,
			0x7f03011d, 0x7f03011e, 0x7f03011f, 0x7f030152, 0x7f030168,
			0x7f030170, 0x7f0301be, 0x7f030203, 0x7f030301, 0x7f03031d };

	/**
	 * 125 entries, indexes 0 to 124: two starting 0x0101, then 123 starting 0x7f03. 0x7f030000 to
	 * 0x7f03000c occupy indexes 2 to 14, and the next entry, at index 15, is 0x7f03000e, so the
	 * values are not dense and an index cannot be computed from a value by subtraction.
	 */
	public final static int[] styleableSmallU0 = new int[] { 0x01010057,
			0x010100ae, 0x7f030000, 0x7f030001, 0x7f030002, 0x7f030003,
			0x7f030004, 0x7f030005, 0x7f030006, 0x7f030007, 0x7f030008,
			0x7f030009, 0x7f03000a, 0x7f03000b, 0x7f03000c, 0x7f03000e,
			0x7f03000f, 0x7f030010, 0x7f030011, 0x7f030012, 0x7f030013,
			0x7f030014, 0x7f030015, 0x7f030016, 0x7f030017, 0x7f030018,
			0x7f030019, 0x7f03001a, 0x7f03001b, 0x7f03001c, 0x7f03001d,
			0x7f03001e, 0x7f030022, 0x7f030026, 0x7f030027, 0x7f030028,
			0x7f030029, 0x7f030036, 0x7f03005b, 0x7f03006c, 0x7f03006d,
			0x7f03006e, 0x7f03006f, 0x7f030070, 0x7f030075, 0x7f030076,
			0x7f030082, 0x7f03008b, 0x7f0300b6, 0x7f0300b7, 0x7f0300b8,
			0x7f0300b9, 0x7f0300ba, 0x7f0300bb, 0x7f0300bc, 0x7f0300c3,
			0x7f0300c4, 0x7f0300ca, 0x7f0300e2, 0x7f03010b, 0x7f03010c,
			0x7f03010d, 0x7f030110, 0x7f030112, 0x7f030121, 0x7f030122,
			0x7f030124, 0x7f030125, 0x7f030126, 0x7f030187, 0x7f030194,
			0x7f030206, 0x7f030207, 0x7f030208, 0x7f030209, 0x7f03020c,
			0x7f03020d, 0x7f03020e, 0x7f03020f, 0x7f030210, 0x7f030211,
			0x7f030212, 0x7f030213, 0x7f030214, 0x7f03026b, 0x7f03026c,
			0x7f03026d, 0x7f030280, 0x7f030282, 0x7f03028c, 0x7f03028e,
			0x7f03028f, 0x7f030290, 0x7f0302a0, 0x7f0302a1, 0x7f0302a2,
			0x7f0302a3, 0x7f0302be, 0x7f0302bf, 0x7f0302e0, 0x7f03030c,
			0x7f03030e, 0x7f03030f, 0x7f030310, 0x7f030312, 0x7f030313,
			0x7f030314, 0x7f030315, 0x7f030318, 0x7f030319, 0x7f03033f,
			0x7f030340, 0x7f030341, 0x7f030342, 0x7f03035e, 0x7f030367,
			0x7f030368, 0x7f030369, 0x7f03036a, 0x7f03036b, 0x7f03036c,
			0x7f03036d, 0x7f03036e, 0x7f03036f, 0x7f030370 };

	public final static int[] styleableJ0 = new int[] { 0x7f03002a };

	public final static int[] styleableL0 = new int[] { 0x01010107,
			0x7f030071, 0x7f030077, 0x7f030078 };

	/**
	 * 9 entries: five starting 0x0101 and four starting 0x7f03; 0x7f03010f is shared with
	 * styleableA.
	 */
	public final static int[] styleableQ0 = new int[] { 0x010100af,
			0x010100c4, 0x01010126, 0x01010127, 0x01010128, 0x7f03010f,
			0x7f030111, 0x7f03023c, 0x7f0302ae };

	public final static int[] styleableSmallA1 = new int[] { 0x010100b3,
			0x010100f4, 0x010100f5, 0x01010181 };

	public final static int[] styleableSmallD1 = new int[] { 0x010102ac,
			0x010102ad };

	/**
	 * 6 entries; all but 0x010101e0 also appear in styleableSmallN1.
	 */
	public final static int[] styleableSmallG1 = new int[] { 0x0101000e,
			0x010100d0, 0x01010194, 0x010101de, 0x010101df, 0x010101e0 };

	/**
	 * 23 entries, indexes 0 to 22: thirteen starting 0x0101 and ten starting 0x7f03.
	 */
	public final static int[] styleableSmallN1 = new int[] { 0x01010002,
			0x0101000e, 0x010100d0, 0x01010106, 0x01010194, 0x010101de,
			0x010101df, 0x010101e1, 0x010101e2, 0x010101e3, 0x010101e4,
			0x010101e5, 0x0101026f, 0x7f03000d, 0x7f03001f, 0x7f030021,
			0x7f03002c, 0x7f0300d2, 0x7f030191, 0x7f030192, 0x7f03025b,
			0x7f0302ac, 0x7f030344 };

	/**
	 * 9 entries, with 0x0101012c to 0x01010131 forming a run of six consecutive values at indexes
	 * 1 to 6.
	 */
	public final static int[] styleableL1 = new int[] { 0x010100ae,
			0x0101012c, 0x0101012d, 0x0101012e, 0x0101012f, 0x01010130,
			0x01010131, 0x7f030286, 0x7f0302d4 };

	public final static int[] styleableQ1 = new int[] { 0x01010176,
			0x010102c9, 0x7f030262 };

	public final static int[] styleableT1 = new int[] { 0x7f030264, 0x7f03026a };

	public final static int[] styleableW1 = new int[] { 0x010100da,
			0x0101011f, 0x01010220, 0x01010264, 0x7f0300a7, 0x7f0300cb,
			0x7f030106, 0x7f030176, 0x7f030193, 0x7f0301bf, 0x7f03028a,
			0x7f03028b, 0x7f03029e, 0x7f03029f, 0x7f0302d5, 0x7f0302dd,
			0x7f030360 };

	public final static int[] styleableSmallO2 = new int[] { 0x010100b2,
			0x01010176, 0x0101017b, 0x01010262, 0x7f030281 };

	/**
	 * 16 entries: twelve starting 0x0101, then four starting 0x7f03.
	 */
	public final static int[] styleableSmallU2 = new int[] { 0x01010095,
			0x01010096, 0x01010097, 0x01010098, 0x0101009a, 0x0101009b,
			0x01010161, 0x01010162, 0x01010163, 0x01010164, 0x010103ac,
			0x01010585, 0x7f030168, 0x7f030170, 0x7f030301, 0x7f03031d };

	/**
	 * 30 entries, indexes 0 to 29; 0x7f0300d3 to 0x7f0300d8 sit at indexes 5 to 10 here but at 3
	 * to 8 in styleableA.
	 */
	public final static int[] styleableH2 = new int[] { 0x010100af,
			0x01010140, 0x7f030072, 0x7f0300af, 0x7f0300b0, 0x7f0300d3,
			0x7f0300d4, 0x7f0300d5, 0x7f0300d6, 0x7f0300d7, 0x7f0300d8,
			0x7f030215, 0x7f030216, 0x7f030235, 0x7f03023d, 0x7f030253,
			0x7f030254, 0x7f030281, 0x7f0302d6, 0x7f0302d7, 0x7f0302d8,
			0x7f030333, 0x7f030335, 0x7f030336, 0x7f030337, 0x7f030338,
			0x7f030339, 0x7f03033a, 0x7f03033b, 0x7f03033c };

	/**
	 * 5 entries; its 0x010100da is also the first entry of styleableW1.
	 */
	public final static int[] styleableSmallL3 = new int[] { 0x01010000,
			0x010100da, 0x7f030266, 0x7f030269, 0x7f03031f };

	public final static int[] styleableSmallO3 = new int[] { 0x010100d4,
			0x7f030046, 0x7f030047 };

	/**
	 * 3 entries, all starting 0x0101; 0x010100d0 also appears in styleableSmallG1 and
	 * styleableSmallN1, and 0x010100f2 opens styleableD.
	 */
	public final static int[] styleableSmallS3 = new int[] { 0x010100d0,
			0x010100f2, 0x010100f3 };
}
