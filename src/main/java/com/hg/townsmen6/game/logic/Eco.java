package com.hg.townsmen6.game.logic;

/**
 * The stockpile. A stock is type << 16 | amount.
 */
public class Eco {

	private static final int STOCKS = 18;
	private static final int STORAGE = 30;	// Storage without a warehouse

	public static int[] stockpile = new int[STOCKS];	// Amount by stock type
	public static int maxstorage = STORAGE;
	public static int[] carryIcon = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17 };	// Frame in IMG_CARRY_ICONS by stock type

	public static void reset() {
		stockpile = new int[STOCKS];
		maxstorage = STORAGE;
	}

	public static int stockType(final int stock) {
		return stock & 0xffff0000;
	}

	/** The amount; 0 for a free (-1) slot. */
	public static int stockData(final int stock) {
		return stock == -1 ? 0 : stock & 0xffff;
	}

	public static int getStockpile(final int stock) {
		return stockpile[stock >> 16];
	}

	/** Takes up to amount of the stock's type from the stockpile and returns what it took. */
	public static int getStockYield(final int stock, final int amount) {
		final int a = Math.min(amount, stockpile[stock >> 16]);
		stockpile[stock >> 16] -= a;
		return a;
	}

	public static void addStockpile(int[] stocks) {
		for (int i = 0; i < stocks.length; i++) if (stocks[i] != -1) stockpile[stocks[i] >> 16] += stockData(stocks[i]);
	}

	public static void subStockpile(int[] stocks) {
		for (int i = 0; i < stocks.length; i++) if (stocks[i] != -1) stockpile[stocks[i] >> 16] -= stockData(stocks[i]);
	}

	public static void clampStockpile() {
		for (int i = 0; i < STOCKS; i++) stockpile[i] = Math.max(0, Math.min(stockpile[i], maxstorage));
	}
}
