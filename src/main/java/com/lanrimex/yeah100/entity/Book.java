/*
 * Tree node for a mistake notebook or question library: each node has an id, a name, knowledge
 * tags and two child lists of the same type, so callers walk nested notebooks and libraries
 * recursively.
 */
package com.lanrimex.yeah100.entity;

import java.util.List;

/**
 * 错题本或题库（树形：可含子错题本、子题库）。
 */
public class Book {

    /**
     * 错题本/题库id
     */
    private String id;

    /**
     * 名称
     */
    private String name;

    /**
     * 子错题本
     */
    private List<Book> subMistakeNotebooks;

    /**
     * 子题库
     */
    private List<Book> subQuestionLibs;

    /**
     * 知识点标签
     */
    private List<Tag> tags;

    public Book() {
    }

    /**
     * 只有名称的占位项（如“所有”），id 为 null。
     */
    public Book(String name) {
        // Leaves both child lists and the tags null, so code walking the tree must handle null
        // lists on such entries.
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<Book> getSubMistakeNotebooks() {
        return subMistakeNotebooks;
    }

    public List<Book> getSubQuestionLibs() {
        return subQuestionLibs;
    }

    public List<Tag> getTags() {
        return tags;
    }
}
