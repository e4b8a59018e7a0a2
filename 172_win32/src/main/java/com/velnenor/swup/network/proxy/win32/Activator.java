/*
 * Creates one instance of each of the four proxy resolvers and publishes each as an OSGi service
 * under the ProxyResolver interface name, with no service properties. The three script-based
 * resolvers each get their own caching evaluator wrapped around a basic one, so no PAC cache is
 * shared between them.
 */
package com.velnenor.swup.network.proxy.win32;

import com.velnenor.swup.network.proxy.ProxyResolver;
import com.velnenor.swup.network.proxy.pac.BasicPacScriptEvaluator;
import com.velnenor.swup.network.proxy.pac.CachingPacScriptEvaluator;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

public class Activator extends Plugin {

    @Override
    public void start(BundleContext context) {
        String name = ProxyResolver.class.getName();
        ProxyResolver[] items = createProxyResolvers();
        for (ProxyResolver proxyResolver : items) {
            context.registerService(name, proxyResolver, null);
        }
    }

    /**
     * Package-private and non-static, so the whole resolver set is built fresh on each call; start
     * calls it once.
     */
    ProxyResolver[] createProxyResolvers() {
        return new ProxyResolver[] {
                new DHCPScriptResolver(new CachingPacScriptEvaluator(
                        new BasicPacScriptEvaluator())),
                new IEProxyResolver(),
                new IEProxyScriptResolver(new CachingPacScriptEvaluator(
                        new BasicPacScriptEvaluator())),
                new JuniperProxyResolver(new CachingPacScriptEvaluator(
                        new BasicPacScriptEvaluator()))
        };
    }

    @Override
    public void stop(BundleContext context) {
    }
}
