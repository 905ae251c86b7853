// Stand-in for CameraX's internal stream spec (not served by any registry): streamUseCase holds the
// requested stream use case.
package camera;

public final class StreamUseCaseRequest {
    public final ConfigValue streamUseCase;

    public StreamUseCaseRequest(Long streamUseCase) {
        this.streamUseCase = new ConfigValue(streamUseCase);
    }
}
