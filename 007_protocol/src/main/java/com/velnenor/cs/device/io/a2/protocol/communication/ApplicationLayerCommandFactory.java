/*
 * Decodes one incoming A2 application layer message into a typed request or response object. The
 * public entry point reads the group, identifier and response flag from the stream header and maps
 * them to a single integer command code through ApplicationMessage. It then hands the stream to
 * the request table or the response table, and the response table also takes the status code. Each
 * table picks a concrete class by command code and lets that class's static decodeFromStream read
 * the payload from the same stream. Failures are logged with their own A2 error code and raised as
 * exceptions, so the caller gets either a decoded object or an exception.
 */
package com.velnenor.cs.device.io.a2.protocol.communication;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.a2.protocol.command.ApplicationLayerCommand;
import com.velnenor.cs.device.io.a2.protocol.command.ApplicationMessage;
import com.velnenor.cs.device.io.a2.protocol.command.request.AutoStartGdfsRequest;
import com.velnenor.cs.device.io.a2.protocol.command.request.CloseTaRequest;
import com.velnenor.cs.device.io.a2.protocol.command.request.ForceOpenTaRequest;
import com.velnenor.cs.device.io.a2.protocol.command.request.ForceStartGdfsRequest;
import com.velnenor.cs.device.io.a2.protocol.command.request.FormatTaRequest;
import com.velnenor.cs.device.io.a2.protocol.command.request.GetFreeSpaceRequest;
import com.velnenor.cs.device.io.a2.protocol.command.request.LoaderOnLoaderRequest;
import com.velnenor.cs.device.io.a2.protocol.command.request.LoaderVersionRequest;
import com.velnenor.cs.device.io.a2.protocol.command.request.MakeDirectoryRequest;
import com.velnenor.cs.device.io.a2.protocol.command.request.OpenTaRequest;
import com.velnenor.cs.device.io.a2.protocol.command.request.Part22ChallengeResponseRequest;
import com.velnenor.cs.device.io.a2.protocol.command.request.Part22InitRequest;
import com.velnenor.cs.device.io.a2.protocol.command.request.Part22RandomSeedRequest;
import com.velnenor.cs.device.io.a2.protocol.command.request.PhoneLockResetRequest;
import com.velnenor.cs.device.io.a2.protocol.command.request.ProgramFlashRequest;
import com.velnenor.cs.device.io.a2.protocol.command.request.ProtocolVersionRequest;
import com.velnenor.cs.device.io.a2.protocol.command.request.PutFileRequest;
import com.velnenor.cs.device.io.a2.protocol.command.request.ReadAllTaUnitsRequest;
import com.velnenor.cs.device.io.a2.protocol.command.request.ReadEntireGdfsRequest;
import com.velnenor.cs.device.io.a2.protocol.command.request.ReadGdfsUnitRequest;
import com.velnenor.cs.device.io.a2.protocol.command.request.ReadTaUnitRequest;
import com.velnenor.cs.device.io.a2.protocol.command.request.ResetRequest;
import com.velnenor.cs.device.io.a2.protocol.command.request.ShutdownRequest;
import com.velnenor.cs.device.io.a2.protocol.command.request.SoftwareBlockAddressRequest;
import com.velnenor.cs.device.io.a2.protocol.command.request.StartFileSystemRequest;
import com.velnenor.cs.device.io.a2.protocol.command.request.StatRequest;
import com.velnenor.cs.device.io.a2.protocol.command.request.SupportedCommandGroupsRequest;
import com.velnenor.cs.device.io.a2.protocol.command.request.VerifySignedArchiveDataRequest;
import com.velnenor.cs.device.io.a2.protocol.command.request.VerifySignedArchiveHeaderRequest;
import com.velnenor.cs.device.io.a2.protocol.command.request.VerifySignedHeaderRequest;
import com.velnenor.cs.device.io.a2.protocol.command.request.VerifySoftwareFlashRequest;
import com.velnenor.cs.device.io.a2.protocol.command.request.WriteGdfsUnitRequest;
import com.velnenor.cs.device.io.a2.protocol.command.request.WriteTaUnitRequest;
import com.velnenor.cs.device.io.a2.protocol.command.response.DumpFlashResponse;
import com.velnenor.cs.device.io.a2.protocol.command.response.EmptyGeneralResponse;
import com.velnenor.cs.device.io.a2.protocol.command.response.ErrorResponse;
import com.velnenor.cs.device.io.a2.protocol.command.response.GetAuthMethodsResponse;
import com.velnenor.cs.device.io.a2.protocol.command.response.GetBlockSizeResponse;
import com.velnenor.cs.device.io.a2.protocol.command.response.GetFileResponse;
import com.velnenor.cs.device.io.a2.protocol.command.response.GetFlashStatisticsResponse;
import com.velnenor.cs.device.io.a2.protocol.command.response.GetFreeSpaceResponse;
import com.velnenor.cs.device.io.a2.protocol.command.response.GetSakeHelloResponse;
import com.velnenor.cs.device.io.a2.protocol.command.response.ListDirectoriesResponse;
import com.velnenor.cs.device.io.a2.protocol.command.response.ListFilesResponse;
import com.velnenor.cs.device.io.a2.protocol.command.response.LoaderVersionResponse;
import com.velnenor.cs.device.io.a2.protocol.command.response.MemoryBitErrorsResponse;
import com.velnenor.cs.device.io.a2.protocol.command.response.MemoryPropertyResponse;
import com.velnenor.cs.device.io.a2.protocol.command.response.Part22RandomSeedResponse;
import com.velnenor.cs.device.io.a2.protocol.command.response.Part96InitResponse;
import com.velnenor.cs.device.io.a2.protocol.command.response.Part96RandomSeedResponse;
import com.velnenor.cs.device.io.a2.protocol.command.response.ProtocolVersionResponse;
import com.velnenor.cs.device.io.a2.protocol.command.response.ReadAllTaUnitsResponse;
import com.velnenor.cs.device.io.a2.protocol.command.response.ReadEntireGdfsResponse;
import com.velnenor.cs.device.io.a2.protocol.command.response.ReadGdfsUnitResponse;
import com.velnenor.cs.device.io.a2.protocol.command.response.ReadTaUnitResponse;
import com.velnenor.cs.device.io.a2.protocol.command.response.StatResponse;
import com.velnenor.cs.device.io.a2.protocol.command.response.SupportedCommandGroupsResponse;
import com.velnenor.cs.device.io.a2.protocol.logging.A2ProtocolErrorCodes;
import com.velnenor.cs.device.io.generic.protocol.ProtocolException;
import com.velnenor.cs.device.io.generic.protocol.RemoteErrorException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Factory for turning input streams into application layer command objects.
 * 
 */
public abstract class ApplicationLayerCommandFactory {

    /** Logger. */
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * Private constructor, since only static methods should be available.
     */
    private ApplicationLayerCommandFactory() {
    }

    /**
     * Creates a command object from the incoming stream, which can be either a
     * request or a response.
     * 
     * @param aInputStream
     *            The stream to read from.
     * @return The created command object.
     * @throws IOException
     *             If anything goes wrong.
     */
    public static ApplicationLayerCommand decodeLoaderCommandFromStream(
            final ApplicationLayerCommandInputStream aInputStream) throws IOException {

        // Stays null only until one of the two branches below assigns it, because every failing
        // path throws instead of returning.
        ApplicationLayerCommand returnValue = null;

        // The header fields are read first so the payload decoders that run later start reading at
        // the message body.
        final byte commandGroup = aInputStream.getCommandGroup();
        final byte commandIdentifier = aInputStream.getCommandIdentifier();
        final boolean isResponse = aInputStream.isResponse();

        // The group byte and identifier byte together select one command code, and both tables
        // switch on that code.
        final int command;
        try {
            // An unknown group/identifier pair makes ApplicationMessage throw
            // IllegalArgumentException, which is caught just below.
            command = ApplicationMessage.getCommandForCommandGroupAndIdentifier(commandGroup, commandIdentifier);
        } catch (final IllegalArgumentException e) {
            // Both raw bytes are put in the message so that an unknown pair can be identified from
            // the log.
            final String errorMessage = "Received illegal command, group: " + commandGroup + ", command: "
                    + commandIdentifier;
            // EC_F7_034 marks this failure, an unmappable group/identifier pair, apart from the
            // unsupported-code failures logged further down.
            aLogger.warn(A2ProtocolErrorCodes.EC_F7_034, "A2 protocol violation: " + errorMessage);
            // The mapping failure is reported as a remote error, since the peer sent the bad
            // header, and not as an IllegalArgumentException.
            throw new RemoteErrorException(errorMessage);
        }
        // The response flag from the header decides which table is used, so one command code can
        // decode to a request class or to a response class.
        if (!isResponse) {
            returnValue = createRequest(command, aInputStream);
        } else {
            // The status code is read in the response branch and passed on, because createResponse
            // uses it to choose between an error object and a normal response.
            final int statusCode = aInputStream.getResponseStatusCode();
            returnValue = createResponse(command, aInputStream, statusCode);
        }

        return returnValue;
    }

    /**
     * Creates a stream-based request from the corresponding command code.
     * 
     * @param aCommandCode
     *            The command code for the request to be created.
     * @param aStream
     *            The stream from which to read the request.
     * @return The created request.
     * @throws IOException
     *             If a reading problem occurs.
     */
    private static ApplicationLayerCommand createRequest(final int aCommandCode, final InputStream aStream)
            throws IOException {
        // Every case below either assigns this or throws, so a null is never returned.
        ApplicationLayerCommand result = null;

        // The stream is passed on with its header already read, so each decodeFromStream reads its
        // own payload. Codes missing from this switch, such as 5, 44 or 49, reach the default and
        // are rejected as requests even if the response table accepts them.
        switch (aCommandCode) {
        case 0:
            result = ShutdownRequest.decodeFromStream(aStream);
            break;
        case 1:
            result = LoaderVersionRequest.decodeFromStream(aStream);
            break;
        case 2:
            result = ProtocolVersionRequest.decodeFromStream(aStream);
            break;
        case 3:
            result = SupportedCommandGroupsRequest.decodeFromStream(aStream);
            break;
        case 8:
            result = LoaderOnLoaderRequest.decodeFromStream(aStream);
            break;
        case 11:
            result = ResetRequest.decodeFromStream(aStream);
            break;
        case 12:
            result = PhoneLockResetRequest.decodeFromStream(aStream);
            break;
        case 13:
            result = VerifySignedHeaderRequest.decodeFromStream(aStream);
            break;
        case 14:
            result = SoftwareBlockAddressRequest.decodeFromStream(aStream);
            break;
        case 15:
            result = ProgramFlashRequest.decodeFromStream(aStream);
            break;
        case 16:
            result = VerifySoftwareFlashRequest.decodeFromStream(aStream);
            break;
        case 17:
            result = ProtocolVersionRequest.decodeFromStream(aStream);
            break;
        case 18:
            result = ProtocolVersionRequest.decodeFromStream(aStream);
            break;
        case 20:
            // The GDFS request classes serve two parallel code ranges, and the second argument
            // tells them apart: codes 20, 21, 23, 24 and 25 pass 0.
            result = ForceStartGdfsRequest.decodeFromStream(aStream, 0);
            break;
        case 21:
            result = AutoStartGdfsRequest.decodeFromStream(aStream, 0);
            break;
        case 23:
            result = ReadGdfsUnitRequest.decodeFromStream(aStream, 0);
            break;
        case 24:
            result = ReadEntireGdfsRequest.decodeFromStream(aStream, 0);
            break;
        case 25:
            result = WriteGdfsUnitRequest.decodeFromStream(aStream, 0);
            break;
        case 27:
            // The matching codes of the second range, 27, 28, 30, 31 and 32, are each 7 above the
            // first range, and they call the same classes with 1. For example, code 30 decodes as
            // ReadGdfsUnitRequest with argument 1.
            result = ForceStartGdfsRequest.decodeFromStream(aStream, 1);
            break;
        case 28:
            result = AutoStartGdfsRequest.decodeFromStream(aStream, 1);
            break;
        case 30:
            result = ReadGdfsUnitRequest.decodeFromStream(aStream, 1);
            break;
        case 31:
            result = ReadEntireGdfsRequest.decodeFromStream(aStream, 1);
            break;
        case 32:
            result = WriteGdfsUnitRequest.decodeFromStream(aStream, 1);
            break;
        case 35:
            result = StartFileSystemRequest.decodeFromStream(aStream);
            break;
        case 40:
            result = MakeDirectoryRequest.decodeFromStream(aStream);
            break;
        case 46:
            result = StatRequest.decodeFromStream(aStream);
            break;
        case 48:
            result = PutFileRequest.decodeFromStream(aStream);
            break;
        case 52:
            result = GetFreeSpaceRequest.decodeFromStream(aStream);
            break;
        case 53:
            result = VerifySignedArchiveHeaderRequest.decodeFromStream(aStream);
            break;
        case 54:
            result = VerifySignedArchiveDataRequest.decodeFromStream(aStream);
            break;
        case 60:
            // Codes 60 to 66 go to the TA request classes, one class for each code.
            result = ForceOpenTaRequest.decodeFromStream(aStream);
            break;
        case 61:
            result = OpenTaRequest.decodeFromStream(aStream);
            break;
        case 62:
            result = CloseTaRequest.decodeFromStream(aStream);
            break;
        case 63:
            result = FormatTaRequest.decodeFromStream(aStream);
            break;
        case 64:
            result = ReadTaUnitRequest.decodeFromStream(aStream);
            break;
        case 65:
            result = WriteTaUnitRequest.decodeFromStream(aStream);
            break;
        case 66:
            result = ReadAllTaUnitsRequest.decodeFromStream(aStream);
            break;
        case 67:
            // Codes 67 to 69 decode as the three Part22 request classes.
            result = Part22InitRequest.decodeFromStream(aStream);
            break;
        case 68:
            result = Part22RandomSeedRequest.decodeFromStream(aStream);
            break;
        case 69:
            result = Part22ChallengeResponseRequest.decodeFromStream(aStream);
            break;
        case 74:
            result = ProtocolVersionRequest.decodeFromStream(aStream);
            break;
        case 77:
            result = ProtocolVersionRequest.decodeFromStream(aStream);
            break;
        // Any code that passes the ApplicationMessage mapping but has no request decoder here ends
        // in this branch.
        default:
            final String errorMessage = "Unsupported loader command: " + aCommandCode;
            // EC_F7_035 marks an unsupported request code, apart from EC_F7_038, which marks the
            // same problem for responses.
            aLogger.warn(A2ProtocolErrorCodes.EC_F7_035, "A2 protocol violation: " + errorMessage);
            // Unlike the header-mapping failure and the unsupported response code, an unsupported
            // request code is raised as ProtocolException.
            throw new ProtocolException(errorMessage);
        }
        return result;
    }

    /**
     * Creates a stream-based response from the corresponding command code.
     * 
     * @param aCommandCode
     *            The command code for the response to be created.
     * @param aStream
     *            The stream from which to read the response.
     * @param aStatusCode
     *            The status code in the response.
     * @return The created response.
     * @throws IOException
     *             If a reading problem occurs.
     */
    private static ApplicationLayerCommand createResponse(final int aCommandCode, final InputStream aStream,
            final int aStatusCode) throws IOException {
        // As in createRequest, each path either assigns this or throws.
        ApplicationLayerCommand result = null;

        // Any non-zero status code means the remote side reported an error
        if (aStatusCode != 0) {
            // A non-zero status is checked before the command code, so any command, including
            // shutdown, reset or a code missing from the switch, decodes as an ErrorResponse. For
            // example, command 23 with status 5 becomes ErrorResponse.decodeFromStream(23, stream,
            // 5), and command 23 with status 0 becomes ReadGdfsUnitResponse with argument 0.
            result = ErrorResponse.decodeFromStream(aCommandCode, aStream, aStatusCode);
        } else {
            // This point is reached only when the status is zero, so each branch handles a
            // successful reply.
            switch (aCommandCode) {
            case 0:
                // A successful response to command 0, shutdown, is treated as a protocol violation
                // rather than decoded.
                final String errorMessage1 = "Response given to shutdown command";
                aLogger.warn(A2ProtocolErrorCodes.EC_F7_036, "A2 protocol violation: " + errorMessage1);
                // The code throws here instead of breaking, so control never falls into the case 1
                // decoder.
                throw new RemoteErrorException(errorMessage1);
            case 1:
                // Commands 1, 2 and 3 each have their own response class with payload fields.
                result = LoaderVersionResponse.decodeFromStream(aStream);
                break;
            case 2:
                result = ProtocolVersionResponse.decodeFromStream(aStream);
                break;
            case 3:
                result = SupportedCommandGroupsResponse.decodeFromStream(aStream);
                break;
            case 5:
                // Command 5 has a response decoder but no request decoder in createRequest.
                result = MemoryPropertyResponse.decodeFromStream(aStream);
                break;
            // Each code from here down to 81 falls through to one shared decoder for success
            // replies that carry no specific payload class.
            case 8:
                // Fall through
            case 12:
                // Fall through
            case 13:
                // Fall through
            case 14:
                // Fall through
            case 15:
                // Fall through
            case 16:
                // Fall through
            case 18:
                // Fall through
            case 20:
                // Fall through
            case 21:
                // Fall through
            case 25:
                // Fall through
            case 27:
                // Fall through
            case 28:
                // Fall through
            case 32:
                // Fall through
            case 35:
                // Fall through
            case 39:
                // Fall through
            case 40:
                // Fall through
            case 41:
                // Fall through
            case 48:
                // Fall through
            case 53:
                // Fall through
            case 54:
                // Fall through
            case 60:
                // Fall through
            case 61:
                // Fall through
            case 62:
                // Fall through
            case 63:
                // Fall through
            case 65:
                // Fall through
            case 67:
                // Fall through
            case 69:
                // Fall through
            case 72:
                // Fall through
            case 75:
                // Fall through
            case 76:
                // Fall through
            case 77:
                // Fall through
            case 81:
                // The command code is passed in because one EmptyGeneralResponse class stands for
                // many commands, and the code keeps the decoded object tied to the command it
                // answers, which checks against the expected code rely on.
                result = EmptyGeneralResponse.decodeFromStream(aCommandCode, aStream);
                break;
            case 11:
                // As with shutdown, a successful reply to command 11, reset, is reported as a
                // violation under its own error code, EC_F7_037.
                final String errorMessage2 = "Response given to reset command";
                aLogger.warn(A2ProtocolErrorCodes.EC_F7_037, "A2 protocol violation: " + errorMessage2);
                throw new RemoteErrorException(errorMessage2);
            case 17:
                // Command 17 decodes here as a DumpFlashResponse.
                result = DumpFlashResponse.decodeFromStream(aStream);
                break;
            case 23:
                // The GDFS response decoders take the same 0 or 1 argument as their requests:
                // codes 23 and 24 pass 0, and codes 30 and 31 pass 1.
                result = ReadGdfsUnitResponse.decodeFromStream(aStream, 0);
                break;
            case 24:
                result = ReadEntireGdfsResponse.decodeFromStream(aStream, 0);
                break;
            case 30:
                result = ReadGdfsUnitResponse.decodeFromStream(aStream, 1);
                break;
            case 31:
                result = ReadEntireGdfsResponse.decodeFromStream(aStream, 1);
                break;
            case 44:
                // Commands 44, 45 and 49 decode only as responses, because createRequest has no
                // case for them.
                result = ListDirectoriesResponse.decodeFromStream(aStream);
                break;
            case 45:
                result = ListFilesResponse.decodeFromStream(aStream);
                break;
            case 46:
                result = StatResponse.decodeFromStream(aStream);
                break;
            case 49:
                result = GetFileResponse.decodeFromStream(aStream);
                break;
            case 52:
                result = GetFreeSpaceResponse.decodeFromStream(aStream);
                break;
            case 64:
                // The TA read replies, 64 and 66, carry data and have their own classes, while the
                // other TA codes, 60 to 63 and 65, use the shared empty response above.
                result = ReadTaUnitResponse.decodeFromStream(aStream);
                break;
            case 66:
                result = ReadAllTaUnitsResponse.decodeFromStream(aStream);
                break;
            case 68:
                // Code 68 pairs with Part22RandomSeedRequest on the request side, while the Part96
                // codes 70 and 71 appear only as responses.
                result = Part22RandomSeedResponse.decodeFromStream(aStream);
                break;
            case 70:
                result = Part96InitResponse.decodeFromStream(aStream);
                break;
            case 71:
                result = Part96RandomSeedResponse.decodeFromStream(aStream);
                break;
            case 73:
                result = GetBlockSizeResponse.decodeFromStream(aStream);
                break;
            case 74:
                // Code 74 decodes here as MemoryBitErrorsResponse, while the request table maps
                // the same code to ProtocolVersionRequest.
                result = MemoryBitErrorsResponse.decodeFromStream(aStream);
                break;
            case 78:
                result = GetFlashStatisticsResponse.decodeFromStream(aStream);
                break;
            case 79:
                result = GetAuthMethodsResponse.decodeFromStream(aStream);
                break;
            case 80:
                // Codes 78, 79 and 80 are further response-only decoders with their own payload
                // classes.
                result = GetSakeHelloResponse.decodeFromStream(aStream);
                break;
            // This is reached only for a zero-status reply whose code passes the header mapping
            // but matches no case here. A non-zero status never gets this far.
            default:
                final String errorMessage3 = "Unsupported loader command: " + aCommandCode;
                aLogger.warn(A2ProtocolErrorCodes.EC_F7_038, "A2 protocol violation: " + errorMessage3);
                // Unsupported response codes are raised as RemoteErrorException under EC_F7_038,
                // unlike the ProtocolException used for unsupported requests.
                throw new RemoteErrorException(errorMessage3);
            }
        }
        // The returned object may be an ErrorResponse, so callers still need to inspect it, as the
        // checkResponse method in ApplicationLayerCommandIO does.
        return result;
    }
}
