// Stand-in for the OpenAI API, for local runs only (the real service can't be reached here).
// Serves what this project calls: POST /v1/responses, /v1/images/generations, /v1/audio/speech and
// the Assistants threads, messages and runs (kept in memory). Every reply is made from the request;
// there is no speech engine, so the "audio" of /v1/audio/speech is the voice and text as bytes.
// Usage: node stubs/openai.js [port]  ->  -Dopenai.base-url=http://127.0.0.1:PORT/v1
const http = require('http');

const port = Number(process.argv[2] || 8090);
const threads = {};
let seq = 0;
const newId = (prefix) => `${prefix}_${++seq}`;
const now = () => Math.floor(Date.now() / 1000);

function send(res, status, body) {
  const audio = Buffer.isBuffer(body);
  res.writeHead(status, { 'Content-Type': audio ? 'audio/mpeg' : 'application/json; charset=utf-8' });
  res.end(audio ? body : JSON.stringify(body));
}

const error = (message) => ({ error: { message, type: 'invalid_request_error' } });
const fail = (res, status, message) => send(res, status, error(message));

// A string input as it is; an input list as its input_text and input_image parts.
function inputText(input) {
  if (typeof input === 'string') return input;
  return (input || []).flatMap((i) => i.content || [])
    .map((c) => (c.type === 'input_image' ? `[image ${c.image_url}]` : c.text)).join(' ');
}

function responses(body) {
  const text = inputText(body.input);
  const reply = `回复(${body.model}): ${text}` + (body.instructions ? ` | 指令: ${body.instructions.split('\n')[0]}` : '');
  const output = [];
  if ((body.tools || []).some((t) => t.type === 'image_generation')) {
    output.push({ id: newId('ig'), type: 'image_generation_call', status: 'completed',
      result: Buffer.from(`image:${text}`).toString('base64') });
  }
  output.push({ id: newId('msg'), type: 'message', role: 'assistant', status: 'completed',
    content: [{ type: 'output_text', text: reply, annotations: [] }] });
  return { id: newId('resp'), object: 'response', created_at: now(), status: 'completed', model: body.model,
    tools: body.tools || [], output,
    usage: { input_tokens: text.length, output_tokens: reply.length, total_tokens: text.length + reply.length } };
}

function message(threadId, role, value) {
  const m = { id: newId('msg'), object: 'thread.message', created_at: now(), thread_id: threadId, role,
    content: [{ type: 'text', text: { value, annotations: [] } }] };
  threads[threadId].messages.push(m);
  return m;
}

function route(method, path, body, req) {
  const url = `http://127.0.0.1:${port}`;
  let m;
  if (method === 'POST' && path === '/v1/responses') return [200, responses(body)];
  if (method === 'POST' && path === '/v1/images/generations') {
    if (!body.prompt) return [400, error('prompt is required')];
    const data = Array.from({ length: body.n || 1 },
      (_, i) => ({ url: `${url}/images/${encodeURIComponent(body.prompt)}-${body.size || '1024x1024'}-${i + 1}.png` }));
    return [200, { created: now(), data }];
  }
  if (method === 'POST' && path === '/v1/audio/speech') {
    if (!body.input || !body.voice) return [400, error('input and voice are required')];
    return [200, Buffer.from(`${body.voice}:${body.input}`)];
  }
  if (!path.startsWith('/v1/threads')) return [404, error(`no route ${method} ${path}`)];
  if (req.headers['openai-beta'] !== 'assistants=v2') return [400, error('OpenAI-Beta: assistants=v2 is required')];
  if (method === 'POST' && path === '/v1/threads') {
    const id = newId('thread');
    threads[id] = { messages: [], runs: {} };
    return [200, { id, object: 'thread', created_at: now() }];
  }
  if (!(m = path.match(/^\/v1\/threads\/([^/]+)\/(messages|runs)(?:\/([^/]+))?$/)) || !threads[m[1]]) {
    return [404, error(`no thread at ${path}`)];
  }
  const [, threadId, kind, runId] = m;
  const thread = threads[threadId];
  if (kind === 'messages' && method === 'POST') return [200, message(threadId, body.role, body.content)];
  if (kind === 'messages' && method === 'GET') return [200, { object: 'list', data: [...thread.messages].reverse() }];
  if (kind === 'runs' && method === 'POST' && !runId) {
    if (!body.assistant_id) return [400, error('assistant_id is required')];
    const run = { id: newId('run'), object: 'thread.run', thread_id: threadId, assistant_id: body.assistant_id, status: 'in_progress' };
    thread.runs[run.id] = run;
    return [200, run];
  }
  const run = thread.runs[runId];
  if (kind === 'runs' && method === 'GET' && run) {
    if (run.status === 'in_progress') {
      const asked = thread.messages.filter((x) => x.role === 'user').pop();
      message(threadId, 'assistant', `助手(${run.assistant_id})回复: ${asked ? asked.content[0].text.value : ''}`);
      run.status = 'completed';
    }
    return [200, run];
  }
  return [404, error(`no route ${method} ${path}`)];
}

http.createServer((req, res) => {
  let raw = '';
  req.on('data', (chunk) => { raw += chunk; });
  req.on('end', () => {
    if (!/^Bearer \S+$/.test(req.headers.authorization || '')) return fail(res, 401, 'Incorrect API key provided');
    let body = {};
    try {
      body = raw ? JSON.parse(raw) : {};
    } catch (e) {
      return fail(res, 400, `invalid JSON body: ${e.message}`);
    }
    const [status, reply] = route(req.method, req.url.split('?')[0], body, req);
    send(res, status, reply);
  });
}).listen(port, '127.0.0.1', () => console.log(`openai stand-in on http://127.0.0.1:${port}/v1`));
