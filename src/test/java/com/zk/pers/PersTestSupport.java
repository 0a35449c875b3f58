/*
 * Base class for database tests. Subclasses get the Hibernate session bound to the test's
 * transaction, helpers that save departments, persons and cards, and helpers that run native SQL.
 * Rows come back rendered as text for easy assertions. Saved entities reach the database only when
 * rows or flushAndClear flushes, so SQL checks must go through those two, and loads made after
 * flushAndClear read fresh from the database.
 */
package com.zk.pers;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.query.NativeQuery;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.transaction.annotation.Transactional;

import com.zk.pers.entity.PersCard;
import com.zk.pers.entity.PersDepartment;
import com.zk.pers.entity.PersPerson;
import com.zk.pers.util.PersConstUtil;

/** The context as the application wires it; every test runs in one transaction that is rolled back. */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:applicationContext.xml")
@WebAppConfiguration
@Transactional
public abstract class PersTestSupport {

	@Autowired
	protected SessionFactory sessionFactory;

	/**
	 * getCurrentSession returns the session bound to the running transaction, so everything a test
	 * saves shares that session and is rolled back with it.
	 */
	protected Session session() {
		return sessionFactory.getCurrentSession();
	}

	/**
	 * Writes pending changes and then detaches every loaded object, so the next get or query reads
	 * from the database instead of the session cache. Objects held from before the call become
	 * detached.
	 */
	protected void flushAndClear() {
		session().flush();
		session().clear();
	}

	/**
	 * Returns the number of affected rows. Unlike rows, it does not flush first.
	 */
	protected int update(String sql, Object... params) {
		return query(sql, params).executeUpdate();
	}

	/** The rows of a native query, each as text: the columns joined with "/". */
	protected List<String> rows(String sql, Object... params) {
		// Flushes so that entities saved through the session are visible to the SQL that follows.
		session().flush();
		List<String> rows = new ArrayList<String>();
		for (Object row : query(sql, params).list()) {
			// A single-column select yields plain values and a multi-column one yields Object
			// arrays. For example, the columns 5, null and x become 5/null/x.
			if (row instanceof Object[]) {
				Object[] columns = (Object[]) row;
				StringBuilder text = new StringBuilder(String.valueOf(columns[0]));
				for (int i = 1; i < columns.length; i++) {
					text.append("/").append(columns[i]);
				}
				rows.add(text.toString());
			} else {
				rows.add(String.valueOf(row));
			}
		}
		return rows;
	}

	private NativeQuery<?> query(String sql, Object... params) {
		NativeQuery<?> query = session().createNativeQuery(sql);
		for (int i = 0; i < params.length; i++) {
			query.setParameter(i, params[i]);
		}
		return query;
	}

	protected PersDepartment dept(String code, PersDepartment parent, Integer sortNo) {
		// The name is derived from the code; for example, code d1 gives the name d1 dept.
		PersDepartment dept = new PersDepartment(code, code + " dept", sortNo);
		dept.setStatus(PersConstUtil.DEPT_NORMAL);
		dept.setParentDept(parent);
		session().save(dept);
		return dept;
	}

	protected PersPerson person(String pin, PersDepartment dept) {
		PersPerson person = new PersPerson();
		person.setPin(pin);
		person.setName("tName" + pin);
		person.setLastName("tLast");
		person.setStatus(PersConstUtil.PERSON_NORMAL);
		person.setPersonType(PersConstUtil.PERSON_TYPE_EMPLOYEE);
		person.setDept(dept);
		session().save(person);
		return person;
	}

	protected PersCard card(PersPerson person, String cardNo, int cardType, int cardState) {
		PersCard card = new PersCard();
		card.setPerson(person);
		card.setCardNo(cardNo);
		card.setCardType((short) cardType);
		card.setCardState((short) cardState);
		card.setIssueTime(new Timestamp(System.currentTimeMillis()));
		session().save(card);
		return card;
	}

	/**
	 * Turns each value into its text; for example, ids(3, "a") gives {"3", "a"}, and a null
	 * becomes "null".
	 */
	protected static String[] ids(Object... ids) {
		String[] texts = new String[ids.length];
		for (int i = 0; i < ids.length; i++) {
			texts[i] = String.valueOf(ids[i]);
		}
		return texts;
	}
}
