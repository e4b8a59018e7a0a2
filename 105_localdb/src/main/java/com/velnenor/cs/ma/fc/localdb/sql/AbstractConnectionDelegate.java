/*
 * Forwards each Connection method it defines to one wrapped connection, so a subclass overrides
 * only the calls it wants to change. Transactions, warnings, savepoints, metadata and lifecycle
 * all live on the wrapped connection, and the wrapper keeps nothing but the reference. The only
 * change made on the way is in nativeSQL and prepareCall, which upper-case the SQL text before
 * passing it on. prepareStatement is not defined here, so each concrete subclass must supply it.
 */
package com.velnenor.cs.ma.fc.localdb.sql;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * {@link Connection} wrapper.
 */
public abstract class AbstractConnectionDelegate implements Connection
{
	/**
	 * Package-private and final, so classes in this package can reach the wrapped connection
	 * directly and it cannot be swapped during the wrapper's life.
	 */
	final Connection aConnection;

	/**
	 * Create a new {@link AbstractConnectionDelegate} instance.
	 * @param aConnection - The connection to wrap.
	 */
	public AbstractConnectionDelegate(final Connection aConnection)
	{
		// Not checked for null; a null connection makes every later call throw
		// NullPointerException.
		this.aConnection = aConnection;
	}

	/* (non-Javadoc)
	 * @see java.sql.Connection#clearWarnings()
	 */
	@Override
	public void clearWarnings() throws SQLException
	{
		aConnection.clearWarnings();
	}
	/* (non-Javadoc)
	 * @see java.sql.Connection#close()
	 */
	@Override
	public void close() throws SQLException
	{
		// Closes the wrapped connection itself, not just this wrapper, so anyone else holding that
		// connection loses it too.
		aConnection.close();
	}
	/* (non-Javadoc)
	 * @see java.sql.Connection#commit()
	 */
	@Override
	public void commit() throws SQLException
	{
		// Commit, rollback and auto-commit all act on the wrapped connection, so work done through
		// the wrapper and through the raw connection shares one transaction.
		aConnection.commit();
	}
	/* (non-Javadoc)
	 * @see java.sql.Connection#createStatement()
	 */
	@Override
	public Statement createStatement() throws SQLException
	{
		// SQL later run on these statements reaches the driver as written, unlike the upper-cased
		// text of prepareCall and nativeSQL.
		return aConnection.createStatement();
	}
	/* (non-Javadoc)
	 * @see java.sql.Connection#createStatement(int, int)
	 */
	@Override
	public Statement createStatement(final int resultSetType,
			final int resultSetConcurrency) throws SQLException
			{
		// Result-set type and concurrency pass through untouched, and it is the driver that
		// rejects any combination it does not support.
		return aConnection.createStatement(resultSetType, resultSetConcurrency);
			}
	/* (non-Javadoc)
	 * @see java.sql.Connection#createStatement(int, int, int)
	 */
	@Override
	public Statement createStatement(final int resultSetType,
			final int resultSetConcurrency,
			final int resultSetHoldability) throws SQLException
			{
		return aConnection.createStatement(resultSetType, resultSetConcurrency,
				resultSetHoldability);
			}
	/* (non-Javadoc)
	 * @see java.sql.Connection#getAutoCommit()
	 */
	@Override
	public boolean getAutoCommit() throws SQLException
	{
		return aConnection.getAutoCommit();
	}
	/* (non-Javadoc)
	 * @see java.sql.Connection#getCatalog()
	 */
	@Override
	public String getCatalog() throws SQLException
	{
		return aConnection.getCatalog();
	}
	/* (non-Javadoc)
	 * @see java.sql.Connection#getHoldability()
	 */
	@Override
	public int getHoldability() throws SQLException
	{
		return aConnection.getHoldability();
	}
	/* (non-Javadoc)
	 * @see java.sql.Connection#getMetaData()
	 */
	@Override
	public DatabaseMetaData getMetaData() throws SQLException
	{
		return aConnection.getMetaData();
	}
	/* (non-Javadoc)
	 * @see java.sql.Connection#getTransactionIsolation()
	 */
	@Override
	public int getTransactionIsolation() throws SQLException
	{
		// Reports the wrapped connection's level, one of the Connection.TRANSACTION_ constants.
		return aConnection.getTransactionIsolation();
	}
	/* (non-Javadoc)
	 * @see java.sql.Connection#getTypeMap()
	 */
	@Override
	public Map<String, Class<?>> getTypeMap() throws SQLException
	{
		return aConnection.getTypeMap();
	}
	/* (non-Javadoc)
	 * @see java.sql.Connection#getWarnings()
	 */
	@Override
	public SQLWarning getWarnings() throws SQLException
	{
		// Warnings come from the wrapped connection, so the clearWarnings above empties the same
		// chain this returns.
		return aConnection.getWarnings();
	}
	/* (non-Javadoc)
	 * @see java.sql.Connection#isClosed()
	 */
	@Override
	public boolean isClosed() throws SQLException
	{
		return aConnection.isClosed();
	}
	/* (non-Javadoc)
	 * @see java.sql.Connection#isReadOnly()
	 */
	@Override
	public boolean isReadOnly() throws SQLException
	{
		return aConnection.isReadOnly();
	}
	/* (non-Javadoc)
	 * @see java.sql.Connection#nativeSQL(java.lang.String)
	 */
	@Override
	public String nativeSQL(final String sql) throws SQLException
	{
		// English case rules keep the result independent of the default locale; under a Turkish
		// locale, for example, i would become a dotted capital İ. The whole string is upper-cased,
		// literals included, so "select 'ab'" reaches the driver as "SELECT 'AB'". A null sql
		// throws NullPointerException here, before the driver is called.
		final String uppercaseSql = sql.toUpperCase(Locale.ENGLISH);
		return aConnection.nativeSQL(uppercaseSql);
	}



	/* (non-Javadoc)
	 * @see java.sql.Connection#prepareCall(java.lang.String)
	 */
	@Override
	public CallableStatement prepareCall(final String sql) throws SQLException
	{
		// Upper-cased the same way as nativeSQL: "{call getItems(?)}" is prepared as "{CALL
		// GETITEMS(?)}", so quoted names and string literals lose their lower case too.
		final String uppercaseSql = sql.toUpperCase(Locale.ENGLISH);
		return aConnection.prepareCall(uppercaseSql);
	}



	/* (non-Javadoc)
	 * @see java.sql.Connection#prepareCall(java.lang.String, int, int)
	 */
	@Override
	public CallableStatement prepareCall(final String sql,
			final int resultSetType,
			final int resultSetConcurrency) throws SQLException
			{
		// Same upper-casing; result-set type and concurrency go through unchanged.
		final String uppercaseSql = sql.toUpperCase(Locale.ENGLISH);
		return aConnection.prepareCall(uppercaseSql, resultSetType,
				resultSetConcurrency);
			}
	/* (non-Javadoc)
	 * @see java.sql.Connection#prepareCall(java.lang.String, int, int, int)
	 */
	@Override
	public CallableStatement prepareCall(final String sql,
			final int resultSetType,
			final int resultSetConcurrency,
			final int resultSetHoldability) throws SQLException
			{
		// Holdability also passes through; only the SQL text is altered.
		final String uppercaseSql = sql.toUpperCase(Locale.ENGLISH);
		return aConnection.prepareCall(uppercaseSql, resultSetType,
				resultSetConcurrency, resultSetHoldability);
			}
	/* (non-Javadoc)
	 * @see java.sql.Connection#releaseSavepoint(java.sql.Savepoint)
	 */
	@Override
	public void releaseSavepoint(final Savepoint savepoint) throws SQLException
	{
		// Savepoints are the wrapped connection's own objects, so one from setSavepoint on either
		// the wrapper or the raw connection works here.
		aConnection.releaseSavepoint(savepoint);
	}
	/* (non-Javadoc)
	 * @see java.sql.Connection#rollback()
	 */
	@Override
	public void rollback() throws SQLException
	{
		aConnection.rollback();
	}
	/* (non-Javadoc)
	 * @see java.sql.Connection#rollback(java.sql.Savepoint)
	 */
	@Override
	public void rollback(final Savepoint savepoint) throws SQLException
	{
		aConnection.rollback(savepoint);
	}
	/* (non-Javadoc)
	 * @see java.sql.Connection#setAutoCommit(boolean)
	 */
	@Override
	public void setAutoCommit(final boolean autoCommit) throws SQLException
	{
		aConnection.setAutoCommit(autoCommit);
	}
	/* (non-Javadoc)
	 * @see java.sql.Connection#setCatalog(java.lang.String)
	 */
	@Override
	public void setCatalog(final String catalog) throws SQLException
	{
		aConnection.setCatalog(catalog);
	}
	/* (non-Javadoc)
	 * @see java.sql.Connection#setHoldability(int)
	 */
	@Override
	public void setHoldability(final int holdability) throws SQLException
	{
		aConnection.setHoldability(holdability);
	}
	/* (non-Javadoc)
	 * @see java.sql.Connection#setReadOnly(boolean)
	 */
	@Override
	public void setReadOnly(final boolean readOnly) throws SQLException
	{
		aConnection.setReadOnly(readOnly);
	}
	/* (non-Javadoc)
	 * @see java.sql.Connection#setSavepoint()
	 */
	@Override
	public Savepoint setSavepoint() throws SQLException
	{
		return aConnection.setSavepoint();
	}
	/* (non-Javadoc)
	 * @see java.sql.Connection#setSavepoint(java.lang.String)
	 */
	@Override
	public Savepoint setSavepoint(final String name) throws SQLException
	{
		return aConnection.setSavepoint(name);
	}
	/* (non-Javadoc)
	 * @see java.sql.Connection#setTransactionIsolation(int)
	 */
	@Override
	public void setTransactionIsolation(final int level) throws SQLException
	{
		aConnection.setTransactionIsolation(level);
	}
	/* (non-Javadoc)
	 * @see java.sql.Connection#setTypeMap(java.util.Map)
	 */
	@Override
	public void setTypeMap(final Map<String, Class<?>> map)
			throws SQLException
			{
		// The map is handed over as given, and the wrapper keeps no copy, so a later getTypeMap
		// reads whatever the wrapped connection stored.
		aConnection.setTypeMap(map);
			}

	/* (non-Javadoc)
	 * @see java.sql.Connection#createArrayOf(java.lang.String, java.lang.Object[])
	 */
	@Override
	public Array createArrayOf(final String typeName, final Object[] elements) throws SQLException
	{
		// Each create method returns an object made by the wrapped connection, not wrapped again
		// by this class.
		return aConnection.createArrayOf(typeName, elements);
	}

	/* (non-Javadoc)
	 * @see java.sql.Connection#createBlob()
	 */
	@Override
	public Blob createBlob() throws SQLException
	{
		return aConnection.createBlob();
	}

	/* (non-Javadoc)
	 * @see java.sql.Connection#createClob()
	 */
	@Override
	public Clob createClob() throws SQLException
	{
		return aConnection.createClob();
	}

	/* (non-Javadoc)
	 * @see java.sql.Connection#createNClob()
	 */
	@Override
	public NClob createNClob() throws SQLException
	{
		return aConnection.createNClob();
	}

	/* (non-Javadoc)
	 * @see java.sql.Connection#createSQLXML()
	 */
	@Override
	public SQLXML createSQLXML() throws SQLException
	{
		return aConnection.createSQLXML();
	}
	/* (non-Javadoc)
	 * @see java.sql.Connection#createStruct(java.lang.String, java.lang.Object[])
	 */
	@Override
	public Struct createStruct(final String typeName, final Object[] attributes) throws SQLException
	{
		return aConnection.createStruct(typeName, attributes);
	}

	/* (non-Javadoc)
	 * @see java.sql.Connection#getClientInfo()
	 */
	@Override
	public Properties getClientInfo() throws SQLException
	{
		return aConnection.getClientInfo();
	}

	/* (non-Javadoc)
	 * @see java.sql.Connection#getClientInfo(java.lang.String)
	 */
	@Override
	public String getClientInfo(final String name) throws SQLException
	{
		return aConnection.getClientInfo(name);
	}

	/* (non-Javadoc)
	 * @see java.sql.Connection#isValid(int)
	 */
	@Override
	public boolean isValid(final int timeout) throws SQLException
	{
		// Timeout is in seconds; under the JDBC contract a negative value makes this throw
		// SQLException, and zero means no time limit.
		return aConnection.isValid(timeout);
	}

	/* (non-Javadoc)
	 * @see java.sql.Connection#setClientInfo(java.util.Properties)
	 */
	@Override
	public void setClientInfo(final Properties properties) throws SQLClientInfoException
	{
		// Declared with SQLClientInfoException, as the interface requires, so a driver failure
		// surfaces unchanged with its per-property failure details.
		aConnection.setClientInfo(properties);
	}

	/* (non-Javadoc)
	 * @see java.sql.Connection#setClientInfo(java.lang.String, java.lang.String)
	 */
	@Override
	public void setClientInfo(final String name, final String value) throws SQLClientInfoException
	{
		aConnection.setClientInfo(name, value);
	}

	/* (non-Javadoc)
	 * @see java.sql.Wrapper#isWrapperFor(java.lang.Class)
	 */
	@Override
	public boolean isWrapperFor(final Class<?> iface) throws SQLException
	{
		// Answers from the wrapped connection alone without checking this object's own class, so
		// isWrapperFor(AbstractConnectionDelegate.class) is whatever the driver reports; unwrap
		// behaves the same way.
		return aConnection.isWrapperFor(iface);
	}

	/* (non-Javadoc)
	 * @see java.sql.Wrapper#unwrap(java.lang.Class)
	 */
	@Override
	public <T> T unwrap(final Class<T> iface) throws SQLException
	{
		return aConnection.unwrap(iface);
	}

	/* (non-Javadoc)
	 * @see java.sql.Connection#setSchema(java.lang.String)
	 */
	@Override
	public void setSchema(final String schema) throws SQLException
	{
		// Schema and catalog both live on the wrapped connection, so setting one here is seen by
		// every holder of that connection.
		aConnection.setSchema(schema);
	}

	/* (non-Javadoc)
	 * @see java.sql.Connection#getSchema()
	 */
	@Override
	public String getSchema() throws SQLException
	{
		return aConnection.getSchema();
	}

	/* (non-Javadoc)
	 * @see java.sql.Connection#abort(java.util.concurrent.Executor)
	 */
	@Override
	public void abort(final Executor executor) throws SQLException
	{
		// Aborts the wrapped connection with the given executor; this wrapper does no cleanup of
		// its own before or after.
		aConnection.abort(executor);
	}

	/* (non-Javadoc)
	 * @see java.sql.Connection#setNetworkTimeout(java.util.concurrent.Executor, int)
	 */
	@Override
	public void setNetworkTimeout(final Executor executor, final int milliseconds)
			throws SQLException
			{
		// Milliseconds pass through without a range check here, so the driver is the one that
		// handles negative values.
		aConnection.setNetworkTimeout(executor, milliseconds);
			}

	/* (non-Javadoc)
	 * @see java.sql.Connection#getNetworkTimeout()
	 */
	@Override
	public int getNetworkTimeout() throws SQLException
	{
		return aConnection.getNetworkTimeout();
	}
}
