// Stand-in for Azure's text-to-speech WebSocket service, for local runs only (the real service can't
// be reached here). It is no speech engine: for each word of the SSML's text it sends a WordBoundary
// and an audio chunk holding that word's UTF-8 bytes, so the saved "audio" is the text itself.
// Usage: node stubs/speech.js [port]  ->  -Dspeech.endpoint=ws://127.0.0.1:PORT/cognitiveservices/websocket/v1
const { WebSocketServer } = require('ws');

const port = Number(process.argv[2] || 8091);
// The format asked for is 32 kbit/s MP3: 4 bytes a millisecond, so one byte lasts 2500 ticks of 100 ns.
const TICKS_PER_BYTE = 2500;

// A text message: header lines, a blank line, the body.
function textMessage(requestId, path, body) {
  return `X-RequestId:${requestId}\r\nContent-Type:application/json; charset=utf-8\r\nPath:${path}\r\n\r\n${JSON.stringify(body)}`;
}

// A binary message: a 2-byte big-endian header length, the headers, then the bytes.
function audioMessage(requestId, bytes) {
  const headers = Buffer.from(`X-RequestId:${requestId}\r\nContent-Type:audio/mpeg\r\nPath:audio\r\n`);
  const size = Buffer.alloc(2);
  size.writeUInt16BE(headers.length);
  return Buffer.concat([size, headers, bytes]);
}

function ssmlText(ssml) {
  return ssml.replace(/<[^>]*>/g, '').replace(/&lt;/g, '<').replace(/&gt;/g, '>').replace(/&quot;/g, '"')
    .replace(/&apos;/g, "'").replace(/&amp;/g, '&').trim();
}

new WebSocketServer({ host: '127.0.0.1', port }).on('connection', (ws, req) => {
  if (!req.headers['ocp-apim-subscription-key'] && !req.headers.authorization) return ws.close(1008, 'no key');
  ws.on('message', (data, isBinary) => {
    const message = data.toString();
    const split = message.indexOf('\r\n\r\n');
    const headers = message.slice(0, split);
    if (isBinary || !/^Path:ssml$/mi.test(headers)) return;
    const requestId = headers.match(/^X-RequestId:(.*)$/mi)[1].trim();
    const words = ssmlText(message.slice(split + 4)).split(/\s+/).filter(Boolean);
    ws.send(textMessage(requestId, 'turn.start', { context: { serviceTag: requestId } }));
    let offset = 0;
    for (const word of words) {
      const bytes = Buffer.from(word);
      const duration = bytes.length * TICKS_PER_BYTE;
      ws.send(textMessage(requestId, 'audio.metadata', { Metadata: [{ Type: 'WordBoundary',
        Data: { Offset: offset, Duration: duration, text: { Text: word, Length: word.length, BoundaryType: 'WordBoundary' } } }] }));
      ws.send(audioMessage(requestId, bytes));
      offset += duration;
    }
    // As a real service streams, the turn ends a moment after the last chunk, once its events are out.
    setTimeout(() => ws.send(textMessage(requestId, 'turn.end', {})), 200);
  });
}).on('listening', () => console.log(`speech stand-in on ws://127.0.0.1:${port}`));
