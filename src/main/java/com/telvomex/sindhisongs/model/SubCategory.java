package com.telvomex.sindhisongs.model;

/**
 * A subcategory has the same id and name as a category; HomeFragment opens it with isCategory false.
 */
public class SubCategory extends Category {
}
