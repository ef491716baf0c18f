/*
 * Keeps aspects in the aspect table through the inherited jdbcTemplate, and a private row mapper
 * turns the type, name and definition columns into ApplicareAspect objects. Lookups, deletes and
 * the duplicate check all key on name. insert first calls getAspect to choose between an update
 * and a plain insert, so each insert runs two statements.
 */
package com.telmezo.profiling.dao;

import com.telmezo.dao.BaseSpringJDBCDao;
import com.telmezo.profiling.domain.ApplicareAspect;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.RowMapper;

public class AspectDaoImpl extends BaseSpringJDBCDao implements AspectDao {

    public List<ApplicareAspect> getAspects() {
        return jdbcTemplate.query("select * from aspect", new AspectRowMapper());
    }

    public ApplicareAspect  getAspect(String name) {
        try {
            // queryForObject expects exactly one row and only the empty case is turned into null,
            // so two rows sharing a name still throw.
            return (ApplicareAspect) jdbcTemplate.queryForObject(
                    "select * from aspect where  name = ?",
                    new Object[]{name}, new AspectRowMapper());
        } catch (EmptyResultDataAccessException e) {
            return null;
        }
    }

    public void insert(ApplicareAspect aspect) {

        // Existence is decided by name alone, so a stored aspect named "x" leads to an update
        // rather than a second row.
        if (getAspect(aspect.getName()) != null) {
            jdbcTemplate.update("update aspect set DEFINITION = ?, TYPE = ? where name = ?",
                    new Object[]{aspect.getDefinition(), aspect.getType(), aspect.getName()});
        } else {
            jdbcTemplate.update("insert into aspect (TYPE,NAME,DEFINITION) VALUES(?, ?, ?)",
                    new Object[]{aspect.getType(), aspect.getName(), aspect.getDefinition()});
        }
    }

    public void  delete(ApplicareAspect aspect) {
        jdbcTemplate.update("delete from aspect where  name = ?",
                new Object[]{aspect.getName()});
    }

    /**
     * The raw RowMapper returns Object, which is why getAspect casts its result.
     */
    private class AspectRowMapper implements RowMapper {

        public Object mapRow(ResultSet rs, int rowNum) throws SQLException {

            ApplicareAspect aspect = new ApplicareAspect();

            aspect.setType(rs.getString("type"));
            aspect.setName(rs.getString("name"));
            aspect.setDefinition(rs.getString("definition"));

            return aspect;
        }
    }
}
