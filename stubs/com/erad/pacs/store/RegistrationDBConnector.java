// Stand-in for the registration database's connector, over JDBC to the setting REGDB_URL.
package com.erad.pacs.store;

import imagemed.imsession.IMEnvBase;
import imagemed.types.enumeration.IMTypeps;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class RegistrationDBConnector implements AutoCloseable
{
	private final Connection m_conn;

	private RegistrationDBConnector() throws SQLException
	{
		m_conn = DriverManager.getConnection(IMEnvBase.getEnv("REGDB_URL"));
	}

	public static RegistrationDBConnector instance() throws SQLException
	{
		return (new RegistrationDBConnector());
	}

	public RegistrationDBConnector sDB()
	{
		return (this);
	}

	public RegistrationDBConnector oDB()
	{
		return (this);
	}

	public RegistrationDBConnector lDB()
	{
		return (this);
	}

	private PreparedStatement prepare(String sql, Object... values) throws SQLException
	{
		PreparedStatement ps = m_conn.prepareStatement(sql);
		for (int i = 0; i < values.length; i++) ps.setObject(i + 1, values[i]);
		return (ps);
	}

	public IMTypeps.PsValue getPreparingStatus(String study) throws SQLException
	{
		ResultSet rs = prepare("SELECT ps FROM study WHERE uid = ?", study).executeQuery();
		rs.next();
		return (IMTypeps.PsValue.values()[rs.getInt(1)]);
	}

	public void setPreparingStatus(String study, IMTypeps.PsValue value) throws SQLException
	{
		prepare("UPDATE study SET ps = ? WHERE uid = ?", value.getDbValue(), study).executeUpdate();
	}

	public void touchObjCache(String study) throws SQLException
	{
		prepare("UPDATE object SET cache_access = CURRENT_TIMESTAMP WHERE study = ?", study).executeUpdate();
	}

	public List<String> enumerateImageFilenames(String study) throws SQLException
	{
		List<String> names = new ArrayList<>();
		ResultSet rs = prepare("SELECT filename FROM object WHERE study = ? ORDER BY filename", study).executeQuery();
		while (rs.next()) names.add(rs.getString(1));
		return (names);
	}

	public void postLock(String id, String owner, String type, int timeout) throws SQLException
	{
		prepare("MERGE INTO lock (id, owner, type, timeout) KEY (id) VALUES (?, ?, ?, ?)", id, owner, type, timeout).executeUpdate();
	}

	@Override
	public void close() throws SQLException
	{
		m_conn.close();
	}
}
