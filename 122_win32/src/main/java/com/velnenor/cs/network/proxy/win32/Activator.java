package com.velnenor.cs.network.proxy.win32;

import com.velnenor.cs.network.proxy.ProxyResolver;
import com.velnenor.cs.network.proxy.pac.BasicPacScriptEvaluator;
import com.velnenor.cs.network.proxy.pac.CachingPacScriptEvaluator;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * Activator for bundle
 */
public class Activator extends Plugin {
    /**
     * Registers all proxy resolvers when the plugin is activated.
     *
     * @param context The {@link BundleContext} to register the services in.
     */
    @Override
    public void start(BundleContext context) {
        // Each resolver is registered under the ProxyResolver interface name, with no service
        // properties.
        String name = ProxyResolver.class.getName();
        for (ProxyResolver r : createProxyResolvers()) {
            context.registerService(name, r, null);
        }
    }

    ProxyResolver[] createProxyResolvers() {
        // The three PAC-based resolvers share this one evaluator instance and any state it keeps.
        CachingPacScriptEvaluator basic = new CachingPacScriptEvaluator(new BasicPacScriptEvaluator());
        return new ProxyResolver[] { new DHCPScriptResolver(basic), new IEProxyResolver(), new IEProxyScriptResolver(basic),
                new JuniperProxyResolver(basic), };
    }

    @Override
    public void stop(BundleContext context) {
    }
}
