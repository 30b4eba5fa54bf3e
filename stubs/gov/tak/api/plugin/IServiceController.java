// Stand-in for the host map app's API (not rebuilt): called members only, enough for the plug-in to run.
package gov.tak.api.plugin;

public interface IServiceController {
    <T> T getService(Class<T> serviceClass);
}
