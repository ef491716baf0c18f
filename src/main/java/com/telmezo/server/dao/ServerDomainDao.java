/*
 * Declares listing, lookup by name, deletion by name and insertion of server domains.
 */
package com.telmezo.server.dao;

import com.telmezo.server.domain.ServerDomain;

import java.util.List;

public interface ServerDomainDao
{

    public List<ServerDomain> getDomains();

    public void delete(String name);

    public void insert(ServerDomain domain);

    public ServerDomain getDomain(String name);

}
