/*
 * Stores and reads rule definitions in the knom table and writes recommendation rows into the
 * checks table, all through the inherited jdbcTemplate. Each rule's XML goes into the DEFINITION
 * blob through the shared lobHandler, next to '1'/'0' flag columns and an agent type. The row
 * mappers read that blob back, either to rebuild a RuleDef or to pull a description out of the
 * XML. The lookup methods share one private query method, and the detector and advisor lookups
 * filter on the agentType captured when the object is built.
 */
package com.telmezo.knoms.dao;

import com.telmezo.dao.BaseSpringJDBCDao;
import com.telmezo.knoms.domain.KnomInfo;
import com.telmezo.knoms.domain.RuleDef;
import com.telmezo.server.factory.ServiceFactory;

import java.io.StringReader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.support.AbstractLobCreatingPreparedStatementCallback;
import org.springframework.jdbc.support.lob.DefaultLobHandler;
import org.springframework.jdbc.support.lob.LobCreator;
import org.springframework.jdbc.support.lob.LobHandler;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class KnomDaoImpl extends BaseSpringJDBCDao implements KnomDao {
	
	/**
	 * One handler serves both directions: the insert callbacks write DEFINITION through it, and
	 * both row mappers read it back with getBlobAsBytes.
	 */
	private LobHandler lobHandler = new DefaultLobHandler();
	
	/**
	 * Read once when the object is built. Later changes to the factory's agent type do not reach
	 * this instance.
	 */
	String agentType = ServiceFactory.getAgentType();
	

	/**
	 * Used to insert new rule into knom table.
	 * 
	 * @param rl
	 *            of type RuleDef.
	 */
	public void insert(final RuleDef rl) {

		// Only a case-insensitive "true" gives "1". Any other value, including null, gives "0", so
		// "TRUE" stores "1" while "yes" stores "0".
		final String detector = "true".equalsIgnoreCase(rl
				.getMetaData("detector")) ? "1" : "0";
		final String advisor = "true".equalsIgnoreCase(rl
				.getMetaData("advisor")) ? "1" : "0";
		final String deployed = "true".equalsIgnoreCase(rl
				.getMetaData("deploy")) ? "1" : "0";

		// The LOB-creating callback lets the blob parameter be bound through a LobCreator inside
		// the same statement execution as the plain string parameters.
		jdbcTemplate.execute(
				"INSERT INTO knom(TITLE, DEFINITION,  ADVISOR, "
						+ "DETECTOR, DEPLOYED,agent_type) VALUES (?, ?, ?, ?, ?, ?)",
				new AbstractLobCreatingPreparedStatementCallback(lobHandler) {

					protected void setValues(PreparedStatement ps,
							LobCreator lobCreator) throws SQLException {
						ps.setString(1, rl.getMetaData("title"));
						// getBytes() uses the platform default charset, and the mappers rebuild
						// the text with new String(...) in that same default.
						lobCreator.setBlobAsBytes(ps, 2, rl.getXml()
								.getBytes());
						ps.setString(3, advisor);
						ps.setString(4, detector);
						ps.setString(5, deployed);
						// A non-null agent type on this instance always wins over the rule's own
						// "agentType" metadata, which is used only when the field is null.
						ps.setString(6, agentType != null? agentType:rl.getMetaData("agentType"));
					}
				});

	}

	/**
	 * Below method returns list of advisor/detector rules from knom table.
	 * 
	 */
	public List<RuleDef> getRules() {
		// No filter is applied, so this returns rules of every agent type and every flag value.
		return getRules("SELECT * FROM knom ");
	}
	
	@Override
	public List<RuleDef> getDetectorRules() {
		StringBuffer sbDefault = new StringBuffer();
		// With agentType "X" this builds SELECT * FROM knom where detector = '1' and
		// agent_type='X'. If agentType is null, the text becomes agent_type='null'.
		sbDefault.append("SELECT * FROM knom where detector")
				 .append(" = '1'")
				.append(" and agent_type='")
				.append(agentType)
				.append("'");

		return getRules(sbDefault.toString());
	}
	
	@Override
	public List<RuleDef> getAdvisorRules() {
		StringBuffer sbDefault = new StringBuffer();
		// Same shape as the detector query, but it filters on the advisor column.
		sbDefault.append("SELECT * FROM knom where advisor")
				 .append(" = '1'")
				.append(" and agent_type='")
				.append(agentType)
				.append("'");
		return getRules(sbDefault.toString());	
	}

	//	 Below method will return info for all knoms.
	public List<KnomInfo> getAllKnomInfo() {

		final DocumentBuilder builder;
		try{
			// One builder is created before the query runs and is reused for every row mapped
			// below.
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Stored definitions must not pull in external entities or DTDs.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setExpandEntityReferences(false);
			builder = factory.newDocumentBuilder();
		}catch (Exception e) {
			// A parser configuration failure stops the method before any query is sent.
			throw new RuntimeException(e);
		}
		return jdbcTemplate.query("select * from knom",
				new RowMapper<KnomInfo>() {

					public KnomInfo mapRow(ResultSet rs, int rowNum)
							throws SQLException {
						
						KnomInfo info = new KnomInfo();
						// The flag columns must be non-null. Any value other than "1" maps to
						// "false".
						info.setRl(rs.getInt("rl"));
						info.setDeploy(rs.getString("deployed").equals("1") ? "true"
								: "false");

						info.setAdvisor(rs.getString("advisor").equals("1") ? "true"
								: "false");
						info.setDetector(rs.getString("detector").equals(
								"1") ? "true" : "false");
						info.setTitle(rs.getString("title"));
						info.setAgent_type(rs.getString("agent_type"));
						
						// The blob bytes are decoded with the platform default charset, matching
						// how insert encoded them.
						String xml = new String(lobHandler.getBlobAsBytes(
								rs, "DEFINITION"));
						
						try{
							Document doc = builder
							.parse(new InputSource(new StringReader(xml)));
							// Only the first meta-data element is read. If none exists, item(0) is
							// null, and the resulting exception is wrapped by the catch below and
							// ends the whole query.
							Element element = (Element) doc.getElementsByTagName("meta-data").item(0);
							info.setDescription(element.getAttribute("description"));
							return info;
						}catch (Exception e) {
							throw new RuntimeException(e);
						}

							
					}
				});

	}

	/**
	 * This is common private method & used by the rule lookup methods above.
	 */
	private List<RuleDef> getRules(String query) {
		// Both public lookups and getRules() build their SQL first and then map every row here, so
		// each row becomes one RuleDef.
		return jdbcTemplate.query(query,
				new RowMapper<RuleDef>() {

					public RuleDef mapRow(ResultSet rs, int rowNum)
							throws SQLException {
						// The raw column value, such as "1", is copied into the "deploy" metadata
						// unchanged. It is not converted back to "true".
						String deployed = rs.getString("DEPLOYED");
						String xml = new String(lobHandler.getBlobAsBytes(rs,
								"DEFINITION"));

						// The RuleDef is rebuilt from the stored XML alone. Only deploy and
						// agentType are then layered on from the row's columns.
						RuleDef rl = new RuleDef(xml);
						rl.setMetaData("deploy", deployed);
						rl.setMetaData("agentType", rs.getString("agent_type"));
						return rl;
					}
				});
	}


	/**
	 * Used to delete the record (from knom table) which has rl that exists at
	 * run-time.
	 * 
	 * @param rl
	 *            of type int.
	 */
	public void delete(int rl) {
		// The id is bound as text (for example 42 becomes "42"), and the database compares it
		// against the rl column.
		jdbcTemplate.update("delete from knom where rl = ?",
				new Object[] { rl + "" });
	}

	/**
	 * This method provide method to update deploy time knom in knom table using
	 * rl.
	 * 
	 * @param rl
	 *            of type int.
	 * @param deployed
	 *            of type String.
	 */
	public void updateDeployed(int rl, String deployed) {
		// The deployed value is written exactly as given. The caller decides between "1" and "0",
		// and the id is bound as text as in delete.
		jdbcTemplate.update("update knom set deployed = ? where rl = ?",
				new Object[] { deployed, rl + "" });
	}


	/**
	 * Inserts one checks row per inner list in a single JDBC batch. The layout of each inner list
	 * depends on recomagent.
	 */
	public int insertVisualKnomsRecommendation(String recomagent, List<List<Object>> list)
	{
		int count=0;
		String sql="insert into checks(topic,btype,bname,session_id,dt,recommendation,server_name_id,checkflag)values(?,?,?,?,?,?,?,?)";
		// The match ignores case. A value that is neither "Advisor" nor "Detector" inserts nothing
		// and returns 0, and a null recomagent throws.
		if(recomagent.equalsIgnoreCase("Advisor"))
		{
			int[] updatecount=jdbcTemplate.batchUpdate(sql,new BatchPreparedStatementSetter() {
	
				@Override
				public void setValues(PreparedStatement ps, int i)
						throws SQLException {
					List rs=list.get(i);
					//use for recommendation.
				ps.setObject(1,rs.get(0));
				ps.setObject(2,rs.get(1));
				ps.setObject(3,rs.get(2));
				ps.setObject(4,rs.get(3));
				ps.setObject(5,rs.get(4));
				ps.setObject(6,rs.get(5));
				ps.setObject(7,rs.get(6));
				ps.setObject(8,rs.get(7));

				}

				@Override
				public int getBatchSize() {
					// The batch size equals list.size(), so setValues is called once for each
					// index from 0 to size-1.
					return list.size();
				}
			});
			
			// This is the number of statements in the batch (the array length), not the sum of the
			// row counts.
			count = updatecount.length;
		}
		
		else if(recomagent.equalsIgnoreCase("Detector"))
		{
			int[] updatecount=jdbcTemplate.batchUpdate(sql,new BatchPreparedStatementSetter() {
	
				@Override
				public void setValues(PreparedStatement ps, int i)
						throws SQLException {
					List rs=list.get(i);
					// Detector rows carry one leading column that is not stored.
				ps.setObject(1,rs.get(1));
				ps.setObject(2,rs.get(2));
				ps.setObject(3,rs.get(3));
				ps.setObject(4,rs.get(4));
				ps.setObject(5,rs.get(5));
				ps.setObject(6,rs.get(6));
				ps.setObject(7,rs.get(7));
				ps.setObject(8,rs.get(8));
				}

				@Override
				public int getBatchSize() {
					return list.size();
				}
			});
			
			count = updatecount.length;
		}
		
		// Returns 0 for an unmatched agent, otherwise the batch length.
		return count;
	}
	
	
	/**
	 * Used to insert new rule into knom table with the given agent type.
	 * 
	 * @param rl
	 *            of type RuleDef.
	 */
	public void insert(final RuleDef rl, final String agent_type) {

		// Uses the same flag mapping as insert(RuleDef). The difference is only in column 6.
		final String detector = "true".equalsIgnoreCase(rl
				.getMetaData("detector")) ? "1" : "0";
		final String advisor = "true".equalsIgnoreCase(rl
				.getMetaData("advisor")) ? "1" : "0";
		final String deployed = "true".equalsIgnoreCase(rl
				.getMetaData("deploy")) ? "1" : "0";

		jdbcTemplate.execute(
				"INSERT INTO knom(TITLE, DEFINITION,  ADVISOR, "
						+ "DETECTOR, DEPLOYED,agent_type) VALUES (?, ?, ?, ?, ?, ?)",
				new AbstractLobCreatingPreparedStatementCallback(lobHandler) {

					protected void setValues(PreparedStatement ps,
							LobCreator lobCreator) throws SQLException {
						ps.setString(1, rl.getMetaData("title"));
						lobCreator.setBlobAsBytes(ps, 2, rl.getXml()
								.getBytes());
						ps.setString(3, advisor);
						ps.setString(4, detector);
						ps.setString(5, deployed);
						// The caller's agent_type is always stored, ignoring both the instance
						// field and the rule metadata, even when it is null.
						ps.setString(6, agent_type);
					}
				});

	}



}
