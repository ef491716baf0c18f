/*
 * Stores server domain connection records in the server_domain table, keyed by name, through the
 * jdbcTemplate inherited from BaseSpringJDBCDao. Reads map every column into a ServerDomain, with
 * passwords left as stored, that is encrypted. insert works as an upsert: it looks the name up
 * first, then either inserts with freshly encrypted passwords or updates the row. On update it
 * encrypts only passwords that differ from the stored values and keeps the stored value for a
 * blank one, so a domain read here and written back keeps its stored ciphertext.
 */
package com.telmezo.server.dao;

import com.telmezo.dao.BaseSpringJDBCDao;
import com.telmezo.server.domain.ServerDomain;
import com.telmezo.utils.Encrypter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.springframework.dao.IncorrectResultSizeDataAccessException;
import org.springframework.jdbc.core.RowMapper;

public class ServerDomainDaoImpl extends BaseSpringJDBCDao implements ServerDomainDao
{

    @Override
    public void delete(String name)
    {
        // Removes every row with that name; a name with no row changes nothing.
        jdbcTemplate.update("delete from server_domain where name = ? ", new Object[] { name });
    }

    @Override
    public List<ServerDomain> getDomains()
    {
        return jdbcTemplate.query("select * from server_domain", new DomainRowMapper());
    }

    @Override
    public void insert(ServerDomain serverDomain)
    {

        try
        {
            // getDomain returns null both for no row and for more than one row with this name;
            // either case takes the insert branch.
            ServerDomain existingDomain = getDomain(serverDomain.getName());
            if (existingDomain == null)
            {
                // The main password is always encrypted, while a null or blank trust store or key
                // store password is stored as NULL instead of encrypted.
                jdbcTemplate.update(
                        "insert into server_domain (name, ip, port, username, password, domain_type, TRUST_STORE, KEY_STORE,TRUST_STORE_PASSWORD, KEY_STORE_PASSWORD) values (?,?,?,?,?,?,?,?,?,?)",
                        new Object[] { serverDomain.getName(), serverDomain.getIp(), serverDomain.getPort(), serverDomain.getUsername(),
                                Encrypter.encryptString(serverDomain.getPassword()), serverDomain.getType(), serverDomain.getTrustStore(),serverDomain.getKeyStore(), 
                                (serverDomain.getTrustStorePass() == null || (serverDomain.getTrustStorePass()!=null && serverDomain.getTrustStorePass().trim().length()==0)) ?null:Encrypter.encryptString(serverDomain.getTrustStorePass()),
                                (serverDomain.getKeyStorePass() == null || (serverDomain.getKeyStorePass()!=null && serverDomain.getKeyStorePass().trim().length()==0)) ? null : Encrypter.encryptString(serverDomain.getKeyStorePass())}); 
            }
            else
            {
                // Values still equal to the stored ones are already encrypted, and blank ones (the
                // domain list shows no passwords) keep the stored values
                String psword = serverDomain.getPassword();
                // A null password throws NullPointerException here, which the catch below rethrows
                // wrapped; an unchanged value is the stored ciphertext and is written back as is.
                if (psword.trim().length() == 0)
                {
                    psword = existingDomain.getPassword();
                }
                else if (!psword.equals(existingDomain.getPassword()))
                {
                    psword = Encrypter.encryptString(serverDomain.getPassword());
                }
                
                String keystpass = serverDomain.getKeyStorePass();
                // A null key store password skips encryption and is written as NULL.
                if (keystpass != null && keystpass.trim().length() == 0)
                {
                    keystpass = existingDomain.getKeyStorePass();
                }
                else if (keystpass != null && !keystpass.equals(existingDomain.getKeyStorePass()))
                {
                    keystpass =  Encrypter.encryptString(serverDomain.getKeyStorePass());
                }
                
                String tstpass = serverDomain.getTrustStorePass();
                if (tstpass != null && tstpass.trim().length() == 0)
                {
                    tstpass = existingDomain.getTrustStorePass();
                }
                else if (tstpass != null && !tstpass.equals(existingDomain.getTrustStorePass()))
                {
                    tstpass =  Encrypter.encryptString(serverDomain.getTrustStorePass());
                }
                
                // domain_type is set only on insert; this update never changes it.
                jdbcTemplate
                        .update(
                                "update server_domain set ip = ?, port = ?, username = ?, password = ?,  TRUST_STORE = ?, KEY_STORE = ?, TRUST_STORE_PASSWORD = ?, KEY_STORE_PASSWORD = ? where name = ?",
                                new Object[] { serverDomain.getIp(), serverDomain.getPort(), serverDomain.getUsername(),
                                psword,serverDomain.getTrustStore(),serverDomain.getKeyStore(),tstpass,keystpass, serverDomain.getName() });
            }
        }
        catch (Exception e)
        {
            // Both Encrypter and JDBC failures leave as an unchecked RuntimeException with the
            // original as its cause.
            throw new RuntimeException(e);
        }
    }

    @Override
    public ServerDomain getDomain(String name)
    {
        try
        {
            return (ServerDomain) jdbcTemplate.queryForObject("select * from server_domain where name = ?", new Object[] { name },
                    new DomainRowMapper());
        }
        catch (IncorrectResultSizeDataAccessException e)
        {
            return null;
        }
    }

    /**
     * Not part of ServerDomainDao; like getDomain it returns null when no domain, or more than
     * one, has this ip.
     */
    public ServerDomain getDomainByIP(String ipAddress)
    {
        try
        {
            return (ServerDomain) jdbcTemplate.queryForObject("select * from server_domain where ip = ? ", new Object[] { ipAddress },
                    new DomainRowMapper());
        }
        catch (IncorrectResultSizeDataAccessException e)
        {
            return null;
        }
    }

    private static class DomainRowMapper implements RowMapper
    {
        public Object mapRow(ResultSet rs, int rowNum) throws SQLException
        {
            ServerDomain domain = new ServerDomain();
            domain.setName(rs.getString("name"));
            domain.setIp(rs.getString("ip"));
            // ResultSet.getInt gives 0 for a NULL port column.
            domain.setPort(rs.getInt("port"));
            domain.setUsername(rs.getString("username"));
            domain.setPassword(rs.getString("password"));
            domain.setType(rs.getString("domain_type"));
            domain.setTrustStore(rs.getString("TRUST_STORE"));
            domain.setKeyStore(rs.getString("KEY_STORE"));
            domain.setTrustStorePass(rs.getString("TRUST_STORE_PASSWORD"));
            domain.setKeyStorePass(rs.getString("KEY_STORE_PASSWORD"));
            return domain;
        }
    }
}
