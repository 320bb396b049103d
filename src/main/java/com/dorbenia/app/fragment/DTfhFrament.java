/*
 * Reuses the list and loading logic of DTdsFrament, requesting f_type 1 instead of 0.
 */
package com.dorbenia.app.fragment;

/**
 * 定投推荐-分行推荐：用户所在分行推荐的基金，及其自推荐以来按月定投的期数和收益。
 */
public class DTfhFrament extends DTdsFrament {

	@Override
	protected int getF_type() {
		return 1;
	}
}
