/*
 * Declares how profiled aspects are stored and found: an insert that also updates, a delete, a
 * listing of all aspects and a lookup by name. The name acts as the key that callers use to find,
 * replace or remove an aspect.
 */
package com.telmezo.profiling.dao;

import com.telmezo.profiling.domain.ApplicareAspect;

import java.util.List;

/**
 * Implementations decide how a duplicate is detected, so callers may pass an aspect that already
 * exists to insert in order to change it.
 */
public interface AspectDao {

    /**
     * This will insert a new aspect or update if there is a dup
     *
     * @param aspect the profiling aspect to insert or update
     */
    public void insert(ApplicareAspect aspect);

    /**
     * This will delete the aspect
     *
     * @param aspect the profiling aspect to delete
     */
    public void delete(ApplicareAspect aspect);

    /**
     * This will return all the aspects currently in the db
     *
     * @return a List of ApplicareAspects that represent profiled aspects
     */
    public List<ApplicareAspect> getAspects();

    /**
     * Will return the profiled aspect that matches this String name.
     *
     * @param name key to use to find profiled aspect
     * @return ApplicareAspect that matches this name, or null if there is none
     */
    public ApplicareAspect getAspect(String name);
}
