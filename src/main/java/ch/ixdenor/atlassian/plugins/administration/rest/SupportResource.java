/*
 * Serves the support REST endpoints under /support. These are a storage format report and a zip
 * export for administrators, app information built from registered support module descriptors, and
 * reading or writing per-app properties for any logged-in user. App information comes from
 * SupportService's descriptors, limited to enabled apps, converted to AppInfoModel and enriched by
 * the module itself when the enhanced query parameter is present. The zip export is produced
 * lazily while the response body is written.
 */
package ch.ixdenor.atlassian.plugins.administration.rest;

import ch.ixdenor.atlassian.plugins.administration.descriptor.SupportModuleDescriptor;
import ch.ixdenor.atlassian.plugins.administration.service.AppPropertyService;
import ch.ixdenor.atlassian.plugins.administration.service.StorageFormatReportService;
import ch.ixdenor.atlassian.plugins.administration.service.SupportService;

import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.sal.api.user.UserManager;

import java.io.BufferedOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipOutputStream;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;

import org.springframework.beans.factory.annotation.Autowired;

import static javax.ws.rs.core.Response.Status.FORBIDDEN;
import static javax.ws.rs.core.Response.Status.NOT_FOUND;
import static javax.ws.rs.core.Response.Status.UNAUTHORIZED;

@Path("/support")
public class SupportResource {
    private final SupportService supportService;
    private final ApplicationProperties applicationProperties;
    private final PluginAccessor pluginAccessor;
    private final StorageFormatReportService storageFormatReportService;
    private final UserManager userManager;
    private final AppPropertyService appPropertyService;

    @Autowired
    public SupportResource(@ComponentImport final ApplicationProperties applicationProperties,
                           @ComponentImport final PluginAccessor pluginAccessor,
                           @ComponentImport final UserManager userManager,
                           final StorageFormatReportService storageFormatReportService,
                           final SupportService supportService,
                           final AppPropertyService appPropertyService) {
        this.supportService = supportService;
        this.applicationProperties = applicationProperties;
        this.pluginAccessor = pluginAccessor;
        this.storageFormatReportService = storageFormatReportService;
        this.userManager = userManager;
        this.appPropertyService = appPropertyService;
    }

    @GET
    @Produces(MediaType.TEXT_PLAIN)
    @Path("/report")
    public Response getStorageFormatReport() {
        // Only administrators get the report; anyone else gets 401 Unauthorized with an empty
        // body.
        if (userManager.isAdmin(userManager.getRemoteUserKey())) {
            return Response.ok(storageFormatReportService.getStorageFormatReport()).build();
        }
        return Response.status(UNAUTHORIZED).build();
    }

    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @Path("/apps")
    public Response getApps(@QueryParam("enhanced") final String enhanced) {
        List<AppInfoModel> appModels = new ArrayList<>();
        // Presence alone turns enhancement on: ?enhanced, ?enhanced=false and ?enhanced=true all
        // enable it, and only omitting the parameter disables it.
        boolean isEnhanced = isEnhanced(enhanced);
        List<SupportModuleDescriptor> supportModuleDescriptors = supportService.getSupportModuleDescriptors();
        for (SupportModuleDescriptor supportModuleDescriptor : supportModuleDescriptors) {
            // This check uses the app key reported by the module, whereas getAppInfo matches on
            // the key of the plugin that declares the descriptor.
            if (pluginAccessor.isPluginEnabled(supportModuleDescriptor.getModule().getAppKey())) {
                AppInfoModel appInfo = AppInfoModel.fromModule(supportModuleDescriptor, applicationProperties);
                if (isEnhanced) {
                    // Enhancement acts on the same appInfo object that is added next; nothing it
                    // returns is used.
                    supportModuleDescriptor.getModule().enhanceInfo(appInfo);
                }
                appModels.add(appInfo);
            }
        }
        return Response.ok(appModels).build();
    }


    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @Path("/apps/{appKey}")
    public Response getAppInfo(@PathParam("appKey") final String appKey,
                               @QueryParam("enhanced") final String enhanced) {
        List<SupportModuleDescriptor> supportModuleDescriptors = supportService.getSupportModuleDescriptors();
        boolean isEnhanced = isEnhanced(enhanced);
        // Here the enabled check uses the path key itself, and the first descriptor whose
        // declaring plugin key equals it is returned. An unknown or disabled key gives 404.
        if (pluginAccessor.isPluginEnabled(appKey)) {
            for (SupportModuleDescriptor supportModuleDescriptor : supportModuleDescriptors) {
                if (supportModuleDescriptor.getPluginKey().equals(appKey)) {
                    AppInfoModel appInfo = AppInfoModel.fromModule(supportModuleDescriptor, applicationProperties);
                    if (isEnhanced) {
                        supportModuleDescriptor.getModule().enhanceInfo(appInfo);
                    }
                    return Response.ok(appInfo).build();
                }
            }
        }
        return Response.status(NOT_FOUND).build();
    }

    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @Path("/addons/{appKey}/properties/{propertyKey}")
    public Response getAppProperty(@PathParam("appKey") final String appKey,
                                   @PathParam("propertyKey") final String propertyKey) {
        // Any authenticated user may read properties. Anonymous requests get 403 Forbidden, unlike
        // the admin-only endpoints, which answer 401.
        if (userManager.getRemoteUserKey() != null) {
            return Response.ok(appPropertyService.readProperty(appKey, propertyKey)).build();
        }
        return Response.status(FORBIDDEN).build();
    }

    @PUT
    @Consumes(MediaType.APPLICATION_JSON)
    @Path("/addons/{appKey}/properties/{propertyKey}")
    public Response updateAppProperty(@PathParam("appKey") final String appKey,
                                      @PathParam("propertyKey") final String propertyKey,
                                      final String value) {
        if (userManager.getRemoteUserKey() != null) {
            appPropertyService.writeProperty(appKey, propertyKey, value);
            return Response.ok().build();
        }
        return Response.status(FORBIDDEN).build();
    }

    @GET
    @Path("/export")
    @Produces("application/zip")
    public Response getSupportZip() {
        // The admin check runs before the stream is created, so a refused request never starts
        // building the zip.
        if (!userManager.isAdmin(userManager.getRemoteUserKey())) {
            return Response.status(UNAUTHORIZED).build();
        }
        // The lambda runs only when JAX-RS writes the entity, after this method has returned.
        // Closing the ZipOutputStream through try-with-resources writes the archive's central
        // directory and closes the wrapped response stream.
        StreamingOutput stream = os -> {
            try (ZipOutputStream zipOutputStream = new ZipOutputStream(new BufferedOutputStream(os))) {
                supportService.writeSupportZip(zipOutputStream);
                zipOutputStream.flush();
            }
        };

        // The file name is fetched here, before any zip content is written, and quoted in
        // Content-Disposition so the client saves the download under that name.
        String fileName = supportService.getExportFileName();
        return Response.ok().entity(stream).header("Content-Disposition", "attachment; filename=\"" + fileName + "\"").build();
    }

    private boolean isEnhanced(String enhanced) {
        return enhanced != null;
    }
}
