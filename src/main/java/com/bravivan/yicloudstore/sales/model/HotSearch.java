package com.bravivan.yicloudstore.sales.model;

/**
 * The hot search word as the search page names it; the same entry as KeyWordData.
 */
public class HotSearch extends KeyWordData {
}
