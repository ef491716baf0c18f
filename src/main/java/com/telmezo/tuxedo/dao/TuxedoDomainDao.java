/*
 * Declares list, add, update and delete for Tuxedo domain records, implemented by
 * TuxDomainDaoImpl.
 */
package com.telmezo.tuxedo.dao;

import com.telmezo.tuxedo.domain.TuxedoDomain;

import java.util.List;

public interface TuxedoDomainDao {
    List<TuxedoDomain> getDomains();
    TuxedoDomain addDomain(TuxedoDomain domain);
    void updateDomain(TuxedoDomain domain);
    void deleteDomain(int rlDomain);
}
