// Stand-in for the platform's handling of @SameSuperClassAnnotation: the annotated bean is the primary one of its type.
package com.zk.common.aop.annotation;

import org.springframework.beans.factory.annotation.AnnotatedBeanDefinition;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.stereotype.Component;

/** Marks the definition of every scanned bean whose class carries @SameSuperClassAnnotation as primary. */
@Component
public class SameSuperClassPrimaryProcessor implements BeanFactoryPostProcessor {

	@Override
	public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) {
		for (String name : beanFactory.getBeanDefinitionNames()) {
			BeanDefinition definition = beanFactory.getBeanDefinition(name);
			if (definition instanceof AnnotatedBeanDefinition && ((AnnotatedBeanDefinition) definition).getMetadata()
					.hasAnnotation(SameSuperClassAnnotation.class.getName())) {
				definition.setPrimary(true);
			}
		}
	}
}
