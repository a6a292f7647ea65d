/*
 * All subclasses share one SessionFactory, built from hibernate.cfg.xml when the class loads. All
 * of them also share one static ThreadLocal of sessions, so every DAO on a thread uses the same
 * session. That session lasts until someone closes it, and then getSession opens a fresh one.
 * findById, queryByHQL and save all reach the database through getSession.
 */
package com.welvitor.common.dao;

import java.util.List;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cfg.Configuration;

/**
 * ClassName: BaseDAO
 * @Description: DAO基类：所有DAO共用一个由hibernate.cfg.xml建立的SessionFactory，
 * 每个线程一个Session，直到它被关闭为止
 *
 */
public class BaseDAO<T> {
	private static final SessionFactory sessionFactory = new Configuration().configure().buildSessionFactory();
	private static final ThreadLocal<Session> sessions = new ThreadLocal<Session>();
	private final Class<T> entityClass;

	protected BaseDAO(Class<T> entityClass) {
		this.entityClass = entityClass;
	}

	public Session getSession() {
		Session session = sessions.get();
		if (session == null || !session.isOpen()) {
			session = sessionFactory.openSession();
			sessions.set(session);
		}
		return session;
	}

	/** 按编号取得记录，不存在时返回null */
	public T findById(int id) {
		return getSession().get(entityClass, id);
	}

	@SuppressWarnings("unchecked")
	public List<T> queryByHQL(String hql) {
		return getSession().createQuery(hql).list();
	}

	/** 保存记录；不在事务中时自行开启并提交事务 */
	public void save(Object entity) {
		Session session = getSession();
		// Joins a transaction the caller already began and leaves it open. Only when none is
		// active does it begin one and commit it itself.
		Transaction tx = session.getTransaction().isActive() ? null : session.beginTransaction();
		session.saveOrUpdate(entity);
		if (tx != null) {
			tx.commit();
		}
	}
}
