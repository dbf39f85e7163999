/*
 * Wraps a branch-list response: a Branches object, plus the success flag and errors. Branches
 * groups all branches, a list of branches within range, and a single branch outside range. The
 * three entry classes carry the same fields (id, name, table number and table prefix) but are
 * distinct types, so an entry of one cannot be stored in another's list. No distance or range test
 * happens here; the grouping is only stored.
 */
package com.torremex.www.altahoneh.items;

import java.util.ArrayList;
import java.util.List;

public class BranchesLocation {
    public Boolean getIsSucceeded() {
        return IsSucceeded;
    }

    public void setIsSucceeded(Boolean isSucceeded) {
        IsSucceeded = isSucceeded;
    }

    public List<Errors> getErrors() {
        return errors;
    }

    public void setErrors(List<Errors> errors) {
        this.errors = errors;
    }

    public Branches getBranches() {
        return Branches;
    }

    public void setBranches(Branches branches) {
        Branches = branches;
    }

    /**
     * The field shares its name with the Branches type. Java tells them apart by position:
     * Branches in a type position means the class, and in an expression it means this field.
     */
    private Branches Branches;
    /**
     * Boxed, so it is null until set, and unboxing it then throws NullPointerException.
     */
    private Boolean IsSucceeded;
    private List<Errors> errors = null;

    public class WithinTheRangeBranch {
        public Integer getTableNumber() {
            return TableNumber;
        }

        public void setTableNumber(Integer tableNumber) {
            TableNumber = tableNumber;
        }

        public String getTablePrefix() {
            return TablePrefix;
        }

        public void setTablePrefix(String tablePrefix) {
            TablePrefix = tablePrefix;
        }

        /**
         * TableNumber is a boxed Integer and can be null. TablePrefix is free text, and this class
         * does not join the two.
         */
        private Integer TableNumber;
        private String TablePrefix;

        public Integer getId() {
            return Id;
        }

        public void setId(Integer id) {
            Id = id;
        }

        public String getName() {
            return Name;
        }

        public void setName(String name) {
            Name = name;
        }

        private Integer Id;
        private String Name;
    }

    public class OutSideTheRangeBranch {
        public Integer getTableNumber() {
            return TableNumber;
        }

        public void setTableNumber(Integer tableNumber) {
            TableNumber = tableNumber;
        }

        public String getTablePrefix() {
            return TablePrefix;
        }

        public void setTablePrefix(String tablePrefix) {
            TablePrefix = tablePrefix;
        }

        private Integer TableNumber;
        private String TablePrefix;

        public Integer getId() {
            return Id;
        }

        public void setId(Integer id) {
            Id = id;
        }

        public String getName() {
            return Name;
        }

        public void setName(String name) {
            Name = name;
        }

        private Integer Id;
        private String Name;

    }

    public class AllBranches {
        public Integer getTableNumber() {
            return TableNumber;
        }

        public void setTableNumber(Integer tableNumber) {
            TableNumber = tableNumber;
        }

        public String getTablePrefix() {
            return TablePrefix;
        }

        public void setTablePrefix(String tablePrefix) {
            TablePrefix = tablePrefix;
        }

        private Integer TableNumber;
        private String TablePrefix;

        public Integer getId() {
            return Id;
        }

        public void setId(Integer id) {
            Id = id;
        }

        public String getName() {
            return Name;
        }

        public void setName(String name) {
            Name = name;
        }

        private Integer Id;
        private String Name;

    }

    public class Branches {


        /**
         * Inside Branches, AllBranches names the field in expressions and the class in type
         * positions such as List<AllBranches>.
         */
        public List<AllBranches> getAllBranches() {
            return AllBranches;
        }

        public void setAllBranches(List<AllBranches> allBranches) {
            AllBranches = allBranches;
        }

        /**
         * For objects built with a constructor, this starts as an empty ArrayList, so the getter
         * returns an empty list instead of null until a setter replaces it. Passing null to the
         * setter brings null back.
         */
        private List<AllBranches> AllBranches = new ArrayList<AllBranches>();

        public List<WithinTheRangeBranch> getWithinTheRangeBranches() {
            return WithinTheRangeBranches;
        }

        public void setWithinTheRangeBranches(List<WithinTheRangeBranch> withinTheRangeBranches) {
            WithinTheRangeBranches = withinTheRangeBranches;
        }

        /**
         * Same empty-list start as AllBranches; the setter can replace it with any list, including
         * null.
         */
        private List<WithinTheRangeBranch> WithinTheRangeBranches = new ArrayList<WithinTheRangeBranch>();

        public OutSideTheRangeBranch getOutSideTheRangeBranch() {
            return OutSideTheRangeBranch;
        }

        public void setOutSideTheRangeBranch(OutSideTheRangeBranch OutSideTheRangeBranch) {
            this.OutSideTheRangeBranch = OutSideTheRangeBranch;
        }

        /**
         * A single entry rather than a list, with no initial value, so it is null until set.
         */
        private OutSideTheRangeBranch OutSideTheRangeBranch;
    }

}
