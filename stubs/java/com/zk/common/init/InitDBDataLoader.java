// Stand-in for the platform's database initialisation: runs every InitDBDataRunnable once, in getInitOrder() order.
package com.zk.common.init;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.ApplicationListener;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.core.type.filter.AssignableTypeFilter;
import org.springframework.stereotype.Component;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

import com.zk.common.bean.InitDBDataRunnable;

/**
 * At the first start on a database, each InitDBDataRunnable of the modules under com.zk is created, its
 * getInitDBData() called and the entities it returns saved; the runnable's class name is then recorded in
 * base_init_data, so a later start runs it no more.
 */
@Component
public class InitDBDataLoader implements ApplicationListener<ContextRefreshedEvent> {

	@Autowired
	private SessionFactory sessionFactory;

	@Autowired
	private PlatformTransactionManager transactionManager;

	@Override
	public void onApplicationEvent(ContextRefreshedEvent event) {
		if (event.getApplicationContext().getParent() != null) {
			return;
		}
		TransactionTemplate transaction = new TransactionTemplate(transactionManager);
		transaction.executeWithoutResult(status -> sessionFactory.getCurrentSession().createNativeQuery(
				"create table if not exists base_init_data (runnable varchar(255) primary key, run_time timestamp)").executeUpdate());
		for (InitDBDataRunnable runnable : findRunnables()) {
			String name = runnable.getClass().getName();
			transaction.executeWithoutResult(status -> {
				Session session = sessionFactory.getCurrentSession();
				Number done = (Number) session.createNativeQuery("select count(*) from base_init_data where runnable = ?")
						.setParameter(0, name).uniqueResult();
				if (done.intValue() == 0) {
					List<?> data = runnable.getInitDBData();
					if (data != null) {
						for (Object entity : data) {
							session.saveOrUpdate(entity);
						}
					}
					session.createNativeQuery("insert into base_init_data (runnable, run_time) values (?, now())")
							.setParameter(0, name).executeUpdate();
				}
			});
		}
	}

	private List<InitDBDataRunnable> findRunnables() {
		ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(false);
		scanner.addIncludeFilter(new AssignableTypeFilter(InitDBDataRunnable.class));
		List<InitDBDataRunnable> runnables = new ArrayList<InitDBDataRunnable>();
		for (BeanDefinition definition : scanner.findCandidateComponents("com.zk")) {
			try {
				runnables.add((InitDBDataRunnable) Class.forName(definition.getBeanClassName()).getDeclaredConstructor().newInstance());
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
		runnables.sort(Comparator.comparingInt(InitDBDataRunnable::getInitOrder));
		return runnables;
	}
}
